/*
 * Common contract for the hologram backends: an availability check, a display name, and
 * create-or-update, update, delete and existence operations keyed by hologram name.
 */
package me.zenretor.leaderboards.hooks.hologram;

import java.util.List;

import me.zenretor.leaderboards.leaderboard.LeaderBoard;

import org.bukkit.Location;

public interface HologramProvider {
    boolean isAvailable();
    String getName();

    void createOrUpdateHologram(LeaderBoard leaderBoard, String holoName, Location location, int lineCount, List<String> lines);
    void updateHologram(LeaderBoard leaderBoard, String holoName, List<String> lines);
    void deleteHologram(String holoName);
    boolean exists(String holoName);
}
