/*
 * Stand-in for a server's player: name, offline-mode UUID, position and view, and a skin. A real server
 * keeps the skin in a game profile behind the player's handle; here the player is its own handle and
 * profile, offering getHandle().getProfile().getProperties().get("textures") for readers by reflection.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class StandInPlayer extends StandInSender implements Player {
    private final StandInWorld world;
    private final UUID uuid;
    private volatile Location location;
    volatile boolean online;

    public StandInPlayer(StandInWorld world, String name) {
        super(name, false);
        this.world = world;
        this.uuid = offlineUuid(name);
        this.location = new Location(world, 0, 0, 0);
    }

    /** The UUID a server in offline mode gives this name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    void moveTo(double x, double y, double z, float yaw, float pitch) {
        location = new Location(world, x, y, z, yaw, pitch);
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public StandInWorld getWorld() {
        return world;
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    /** Walks the view ray from the eye in steps of 0.01 block; the first block that is not air. */
    @Override
    public Block getTargetBlockExact(int maxDistance) {
        Location eye = getEyeLocation();
        Vector direction = eye.getDirection();
        for (double t = 0; t <= maxDistance; t += 0.01) {
            Block block = world.getBlockAt((int) Math.floor(eye.getX() + direction.getX() * t),
                    (int) Math.floor(eye.getY() + direction.getY() * t),
                    (int) Math.floor(eye.getZ() + direction.getZ() * t));
            if (block.getType() != Material.AIR) {
                return block;
            }
        }
        return null;
    }

    @Override
    public Entity getTargetEntity(int maxDistance) {
        Location eye = getEyeLocation();
        RayTraceResult hit = world.rayTraceEntities(eye, eye.getDirection(), maxDistance, 0, e -> e != this);
        return hit == null ? null : hit.getHitEntity();
    }

    public StandInPlayer getHandle() {
        return this;
    }

    public StandInPlayer getProfile() {
        return this;
    }

    /** "textures" holds one property: Base64 of a small JSON naming this player's skin. */
    public Map<String, Collection<Texture>> getProperties() {
        String json = "{\"textures\":{\"SKIN\":{\"url\":\"standin:skin/" + getName() + "\"}}}";
        Map<String, Collection<Texture>> properties = new HashMap<>();
        properties.put("textures", List.of(new Texture(
                Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)), "")));
        return properties;
    }

    /** A profile property: a value and its signature. */
    public static final class Texture {
        private final String value;
        private final String signature;

        public Texture(String value, String signature) {
            this.value = value;
            this.signature = signature;
        }

        public String getValue() {
            return value;
        }

        public String getSignature() {
            return signature;
        }
    }
}
