package me.zenretor.leaderboards.hooks.npc;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Common interface for the supported NPC plugins.
 * The NPC id is passed as a string; Citizens uses numeric ids.
 */
public interface NPCProvider {
    boolean isAvailable();
    String getName();
    boolean updateNpcSkinAndName(String npcId, String playerName, UUID playerUUID, List<String> displayLines);
    boolean npcExists(String npcId);
    String getTargetedNPC(Player player);
    Location getNpcLocation(String npcId);
}
