/* Stand-in for the world "world": the blocks the host sets (type, sign lines, head owner) and a ray trace. */
package standin;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.Predicate;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Keeps the set blocks in a map ordered by x, y, z, where air is the absence of an entry, and
 * traces rays against online players only.
 */
public class StandInWorld implements World {
    record Pos(int x, int y, int z) {
    }

    /** What is stored at a position; lines are kept for every block but only signs use them. */
    record Cell(Material type, String[] lines, OfflinePlayer owner) {
    }

    static final Cell AIR = new Cell(Material.AIR, new String[] {"", "", "", ""}, null);

    private final StandInServer server;
    private final String name;
    private final Map<Pos, Cell> cells = new ConcurrentSkipListMap<>(
            Comparator.comparingInt(Pos::x).thenComparingInt(Pos::y).thenComparingInt(Pos::z));

    public StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public StandInBlock getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    Cell cell(int x, int y, int z) {
        return cells.getOrDefault(new Pos(x, y, z), AIR);
    }

    void put(int x, int y, int z, Cell cell) {
        if (cell.type() == Material.AIR) {
            cells.remove(new Pos(x, y, z));
        } else {
            cells.put(new Pos(x, y, z), cell);
        }
    }

    /** Sets a block of that type with empty sign lines and no owner. */
    public void setType(int x, int y, int z, Material type) {
        put(x, y, z, new Cell(type, AIR.lines(), null));
    }

    /** Nearest online player (a box 0.6 wide, 1.8 tall, grown by raySize) the ray meets within maxDistance. */
    @Override
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize,
            Predicate<? super Entity> filter) {
        Vector d = new Vector(direction.getX(), direction.getY(), direction.getZ()).normalize();
        double[] origin = {start.getX(), start.getY(), start.getZ()};
        double[] dir = {d.getX(), d.getY(), d.getZ()};
        Player nearest = null;
        double nearestT = Double.MAX_VALUE;
        // Only online players in this world are tested, unlike Bukkit, which tests every kind of
        // entity near the ray that the filter accepts.
        for (Player player : server.getOnlinePlayers()) {
            if (player.getWorld() != this || (filter != null && !filter.test(player))) {
                continue;
            }
            Location at = player.getLocation();
            double[] low = {at.getX() - 0.3 - raySize, at.getY() - raySize, at.getZ() - 0.3 - raySize};
            double[] high = {at.getX() + 0.3 + raySize, at.getY() + 1.8 + raySize, at.getZ() + 0.3 + raySize};
            double enter = 0;
            double exit = maxDistance;
            for (int i = 0; i < 3; i++) {
                if (Math.abs(dir[i]) < 1e-12) {
                    if (origin[i] < low[i] || origin[i] > high[i]) {
                        exit = -1;
                    }
                    continue;
                }
                double a = (low[i] - origin[i]) / dir[i];
                double b = (high[i] - origin[i]) / dir[i];
                enter = Math.max(enter, Math.min(a, b));
                exit = Math.min(exit, Math.max(a, b));
            }
            if (enter <= exit && enter < nearestT) {
                nearestT = enter;
                nearest = player;
            }
        }
        if (nearest == null) {
            return null;
        }
        Vector hit = new Vector(origin[0] + dir[0] * nearestT, origin[1] + dir[1] * nearestT,
                origin[2] + dir[2] * nearestT);
        // The result holds no hit block face, unlike Bukkit, which also reports the face of the
        // bounding box that was struck.
        return new RayTraceResult(hit, nearest);
    }

    /** One line per sign (its four lines) and per head (its owner), ordered by x, y, z. */
    String show() {
        StringBuilder text = new StringBuilder();
        cells.forEach((pos, cell) -> {
            String where = name + " " + pos.x() + "," + pos.y() + "," + pos.z();
            String type = cell.type().name();
            if (type.contains("SIGN")) {
                text.append("sign ").append(where).append(": ").append(String.join(" | ", cell.lines())).append('\n');
            } else if (type.contains("HEAD") || type.contains("SKULL")) {
                OfflinePlayer owner = cell.owner();
                String shown = owner == null ? "(none)" : owner.getName() != null ? owner.getName()
                        : owner.getUniqueId().toString();
                text.append("head ").append(where).append(": ").append(shown).append('\n');
            }
        });
        return text.toString();
    }
}
