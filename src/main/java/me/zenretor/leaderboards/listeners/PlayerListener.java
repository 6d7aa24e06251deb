package me.zenretor.leaderboards.listeners;

import me.clip.placeholderapi.PlaceholderAPI;
import me.zenretor.leaderboards.LLeaderBoardPlugin;
import me.zenretor.leaderboards.leaderboard.LeaderBoard;
import me.zenretor.leaderboards.util.NumberUtil;
import me.zenretor.leaderboards.util.SkinTextureUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Caches a joining player's skin for NPCs, and stores a leaving player's current value of every
 * leaderboard so they stay ranked while offline.
 */
public class PlayerListener implements Listener {

    private final LLeaderBoardPlugin plugin;

    public PlayerListener(LLeaderBoardPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        SkinTextureUtil.cachePlayerSkin(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        if (!plugin.getHookManager().isPapiPresent()) return;
        Player player = event.getPlayer();
        for (LeaderBoard lb : plugin.getLeaderBoardManager().getLeaderBoards()) {
            // Read now, while the player is still online; written to the database off the main thread.
            String raw = PlaceholderAPI.setPlaceholders(player, lb.getPlaceholder());
            double value = NumberUtil.parseValue(raw);
            plugin.getFoliaLib().getImpl().runAsync(task -> plugin.getDatabaseManager()
                    .savePlayerData(lb.getName(), player.getUniqueId(), player.getName(), value, raw));
        }
    }
}
