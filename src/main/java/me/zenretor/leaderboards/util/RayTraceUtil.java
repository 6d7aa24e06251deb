package me.zenretor.leaderboards.util;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public final class RayTraceUtil {

    private RayTraceUtil() {}

    /**
     * Calculate distance along the player's aim ray to a target location.
     * Uses a vertical cylinder around the target as the hit area.
     *
     * @param player The player focus
     * @param targetLoc Target position
     * @param maxDistance Max trace length
     * @param radius Radius of the hit cylinder
     * @return Distance or -1.0 if missed.
     */
    public static double getAimDistance(Player player, Location targetLoc, double maxDistance, double radius) {
        if (player == null || targetLoc == null || targetLoc.getWorld() != player.getWorld()) {
            return -1.0;
        }

        Location eye = player.getEyeLocation();
        Vector dir = eye.getDirection().normalize();

        // Target center coordinates
        double x0 = targetLoc.getX();
        double y0 = targetLoc.getY();
        double z0 = targetLoc.getZ();

        double vx = x0 - eye.getX();
        double vz = z0 - eye.getZ();

        double dirXzSq = dir.getX() * dir.getX() + dir.getZ() * dir.getZ();

        // Eliminate zero division
        if (dirXzSq < 1e-6) {
            // Player looks straight up/down
            double distSq = (eye.getX() - x0) * (eye.getX() - x0) + (eye.getZ() - z0) * (eye.getZ() - z0);
            if (distSq <= radius * radius) {
                double dy = y0 - eye.getY();
                if (((dir.getY() > 0 && dy > 0) || (dir.getY() < 0 && dy < 0)) && Math.abs(dy) <= maxDistance) {
                    return Math.abs(dy);
                }
            }
            return -1.0;
        }

        double dot = vx * dir.getX() + vz * dir.getZ();
        double t = dot / dirXzSq;

        // Check forward-only traces
        if (t <= 0 || t > maxDistance) {
            return -1.0;
        }

        double projX = eye.getX() + t * dir.getX();
        double projZ = eye.getZ() + t * dir.getZ();
        double projY = eye.getY() + t * dir.getY();

        double distSq = (projX - x0) * (projX - x0) + (projZ - z0) * (projZ - z0);
        if (distSq <= radius * radius) {
            double dy = projY - y0;
            // Vertical tolerance around the target
            if (dy >= -0.5 && dy <= 2.6) {
                return t;
            }
        }

        return -1.0;
    }

    /**
     * Get entity in player's aim ray.
     *
     * @see Player#getTargetEntity(int)
     */
    public static Entity getTargetEntity(Player player, double maxDistance) {
        try {
            // Try the world ray-trace API first
            RayTraceResult result = player.getWorld().rayTraceEntities(
                    player.getEyeLocation(),
                    player.getEyeLocation().getDirection(),
                    maxDistance,
                    0.6,
                    e -> !e.equals(player));
            if (result != null && result.getHitEntity() != null) {
                return result.getHitEntity();
            }
        } catch (Throwable ignored) {}

        // Fall back to Player#getTargetEntity
        try {
            return player.getTargetEntity((int) maxDistance);
        } catch (Throwable e) {
            return null;
        }
    }
}
