/*
 * Points a skull block at a player, trying several owner sources in a fixed order and writing the
 * block state once one is applied. A live profile from an online player is tried first through
 * reflection, then the owner is set by UUID, then by name. With neither it clears the owner. The
 * boolean result tells whether the block held a skull state that was written.
 */
package me.zenretor.leaderboards.util;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Skull;
import org.bukkit.entity.Player;

public final class SkullUtil {

    private SkullUtil() {}

    /**
     * Updates a block as a Skull using a player's name or UUID.
     */
    public static boolean updateSkullBlock(Block block, UUID playerUUID, String playerName) {
        if (block == null) return false;
        
        // Target check: Material is still a skull?
        Material type = block.getType();
        String typeName = type.name();
        // Uses the same name test as the sign code, so blocks that stopped being skulls return
        // false without their state being read.
        if (!typeName.contains("SKULL") && !typeName.contains("HEAD")) {
            return false;
        }

        try {
            // Updated block state
            BlockState state = block.getState();
            if (state instanceof Skull skull) {
                // 1. PlayerProfile from online player
                Player onlinePlayer = null;
                // A UUID takes priority; the name is used only when the UUID is null, and
                // getPlayerExact needs the exact name.
                if (playerUUID != null) {
                    onlinePlayer = Bukkit.getPlayer(playerUUID);
                } else if (playerName != null) {
                    onlinePlayer = Bukkit.getPlayerExact(playerName);
                }

                if (onlinePlayer != null) {
                    try {
                        // Looked up by reflection since the profile API may be missing
                        Method getProfileMethod = onlinePlayer.getClass().getMethod("getPlayerProfile");
                        Object profile = getProfileMethod.invoke(onlinePlayer);
                        if (profile != null) {
                            // The setter's parameter type is taken from the profile's first
                            // interface when it has one, otherwise its concrete class; any
                            // reflection failure falls through to the steps below.
                            Method setProfileMethod = skull.getClass().getMethod("setPlayerProfile", 
                                    profile.getClass().getInterfaces().length > 0 ? profile.getClass().getInterfaces()[0] : profile.getClass());
                            setProfileMethod.invoke(skull, profile);
                            // Forces the block update and applies physics, then stops before the
                            // other steps.
                            skull.update(true, true);
                            return true;
                        }
                    } catch (Throwable ignored) {}
                }

                // Runs whenever a UUID is given, even when the online-profile step failed for that
                // same player.
                if (playerUUID != null) {
                    // 2. By UUID
                    try {
                        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerUUID);
                        skull.setOwningPlayer(offlinePlayer);
                    } catch (Throwable ignored) {}
                } else if (playerName != null && !playerName.isEmpty() && !playerName.equals("---")) {
                    // 3. LEGACY FALLBACK: By Name
                    try {
                        // Reached only with a null UUID and a real name; "---" is the placeholder
                        // the sign code passes for an empty rank, so that case clears the owner
                        // instead.
                        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(playerName);
                        skull.setOwningPlayer(offlinePlayer);
                    } catch (Throwable ignored) {
                        try {
                            // The older name-based setter is used only if the OfflinePlayer path
                            // threw.
                            skull.setOwner(playerName);
                        } catch (Throwable ignored2) {}
                    }
                } else {
                    // Clear owner ---
                    skull.setOwningPlayer(null);
                }

                // Apply the changes to the block
                skull.update(true, true);
                // Returns true for any skull state, even if every owner step above failed
                // silently.
                return true;
            }
        } catch (Throwable ignored) {
        }
        // Reached when the state is not a Skull or when reading or updating it threw.
        return false;
    }
}
