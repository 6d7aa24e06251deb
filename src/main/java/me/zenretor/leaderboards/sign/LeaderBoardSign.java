package me.zenretor.leaderboards.sign;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * A sign block linked to one rank of a leaderboard, stored by world name and block coordinates.
 */
public class LeaderBoardSign {

    private final String worldName;
    private final int x;
    private final int y;
    private final int z;
    private final String lbName;
    private final int rank;

    public LeaderBoardSign(String worldName, int x, int y, int z, String lbName, int rank) {
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
        this.lbName = lbName;
        this.rank = rank;
    }

    public LeaderBoardSign(Location location, String lbName, int rank) {
        this(location.getWorld() != null ? location.getWorld().getName() : "world",
                location.getBlockX(), location.getBlockY(), location.getBlockZ(), lbName, rank);
    }

    /**
     * Same key as SignManager builds from a block location: world_x_y_z.
     */
    public String toKey() {
        return worldName + "_" + x + "_" + y + "_" + z;
    }

    /**
     * Null while the sign's world is not loaded.
     */
    public Location getLocation() {
        World world = Bukkit.getWorld(worldName);
        return world != null ? new Location(world, x, y, z) : null;
    }

    public String getWorldName() { return worldName; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public String getLbName() { return lbName; }
    public int getRank() { return rank; }
}
