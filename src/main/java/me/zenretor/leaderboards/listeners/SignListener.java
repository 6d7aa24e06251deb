/*
 * Listens for block breaks. When the broken block's location holds a sign linked in the
 * SignManager, it removes that link and tells the breaking player. Breaks anywhere else are
 * ignored, and the event is never cancelled, so the block still breaks.
 */
package me.zenretor.leaderboards.listeners;

import me.zenretor.leaderboards.LLeaderBoardPlugin;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

/**
 * Unlinks a leaderboard sign when its block is broken.
 */
public class SignListener implements Listener {

    private final LLeaderBoardPlugin plugin;

    public SignListener(LLeaderBoardPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        Location location = event.getBlock().getLocation();
        // The lookup comes first so that only players who break a linked sign get the unlink
        // message.
        if (plugin.getSignManager().getSignAt(location) != null) {
            plugin.getSignManager().removeSign(location);
            event.getPlayer().sendMessage(plugin.getConfigManager().getMessage("sign-unlinked"));
        }
    }
}
