/*
 * Adapts the Citizens NPC plugin to NPCProvider, addressing NPCs by their numeric registry id
 * passed as a string. Each method checks the availability flag set once at construction, parses
 * the id and looks the NPC up in the Citizens registry. Any failure, including a non-numeric id,
 * ends in false or null instead of an exception. updateNpcSkinAndName sets the nameplate, extra
 * hologram lines and skin, and getTargetedNPC works out which NPC a player is looking at.
 */
package me.zenretor.leaderboards.hooks.npc;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import me.zenretor.leaderboards.util.ColorUtil;
import me.zenretor.leaderboards.util.RayTraceUtil;
import me.zenretor.leaderboards.util.SkinTextureUtil;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.trait.SkinTrait;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class CitizensHook implements NPCProvider {

    private final boolean available;

    public CitizensHook() {
        this.available = Bukkit.getPluginManager().isPluginEnabled("Citizens");
    }

    @Override public boolean isAvailable() { return available; }
    @Override public String getName() { return "Citizens"; }

    @Override
    public boolean updateNpcSkinAndName(String npcId, String playerName, UUID playerUUID, List<String> displayLines) {
        if (!available || npcId == null) return false;
        try {
            // A non-numeric id throws NumberFormatException here, which the outer catch turns into
            // false.
            int id = Integer.parseInt(npcId);
            NPC npc = CitizensAPI.getNPCRegistry().getById(id);
            if (npc == null) return false;

            if (displayLines != null && !displayLines.isEmpty()) {
                // Only the first line becomes the NPC name, flattened to one line, so "Top\n1"
                // becomes "Top 1".
                String line = displayLines.get(0).replace("\n", " ").replace("\r", "");
                line = ColorUtil.colorize(line);
                npc.setName(line);

                if (displayLines.size() > 1) {
                    try {
                        // HologramTrait is loaded by name and called by reflection, so a Citizens
                        // build without it just skips the extra lines while the name set above
                        // stays.
                        Class<?> traitClass = Class.forName("net.citizensnpcs.trait.HologramTrait");
                        Object holoTrait = npc.getOrAddTrait((Class) traitClass);
                        if (holoTrait != null) {
                            Method clearMethod = holoTrait.getClass().getMethod("clear");
                            clearMethod.invoke(holoTrait);
                            Method addLineMethod = holoTrait.getClass().getMethod("addLine", String.class);
                            for (int i = 1; i < displayLines.size(); i++) {
                                addLineMethod.invoke(holoTrait, ColorUtil.colorize(displayLines.get(i)));
                            }
                        }
                    } catch (Throwable ignored) {}
                }
            }

            // The skin is only changed on NPCs that already carry a SkinTrait, so getOrAddTrait
            // here just fetches the existing trait.
            if (npc.hasTrait(SkinTrait.class)) {
                SkinTrait skinTrait = npc.getOrAddTrait(SkinTrait.class);
                // Each setter has its own try, so a method missing from the running Citizens
                // version does not stop the skin from being set.
                try { skinTrait.setFetchDefaultSkin(false); } catch (Throwable ignored) {}
                try { skinTrait.setShouldUpdateSkins(false); } catch (Throwable ignored) {}

                String[] onlineSkin = SkinTextureUtil.getOnlinePlayerSkin(playerUUID, playerName);
                if (onlineSkin != null && onlineSkin[0] != null) {
                    try {
                        // Element 1 then element 0 fill the last two arguments; if that call
                        // throws, it is retried with the two swapped.
                        skinTrait.setSkinPersistent(playerName, onlineSkin[1], onlineSkin[0]);
                    } catch (Throwable ignored) {
                        try {
                            skinTrait.setSkinPersistent(playerName, onlineSkin[0], onlineSkin[1]);
                        } catch (Throwable ignored2) {}
                    }
                } else if (playerName != null && !playerName.isEmpty()) {
                    try { skinTrait.setSkinName(playerName); } catch (Throwable ignored) {}
                }
            }

            // True means the NPC was found; failures in the name, hologram and skin steps are
            // swallowed and do not change this.
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    public boolean npcExists(String npcId) {
        if (!available || npcId == null) return false;
        try {
            int id = Integer.parseInt(npcId);
            return CitizensAPI.getNPCRegistry().getById(id) != null;
        } catch (Throwable e) { return false; }
    }

    @Override
    public String getTargetedNPC(Player player) {
        if (!available || player == null) return null;
        try {
            // Three lookups in order: the entity under the player's aim within 15 blocks, then the
            // NPC chosen with the Citizens selector, then the spawned NPC best lined up with the
            // player's aim.
            Entity target = RayTraceUtil.getTargetEntity(player, 15.0D);
            if (target != null) {
                NPC npc = CitizensAPI.getNPCRegistry().getNPC(target);
                if (npc != null) return String.valueOf(npc.getId());
            }

            try {
                NPC selected = CitizensAPI.getDefaultNPCSelector().getSelected(player);
                if (selected != null) return String.valueOf(selected.getId());
            } catch (Throwable ignored) {}

            NPC closest = null;
            double closestDist = Double.MAX_VALUE;
            // Keeps the smallest positive aim distance among spawned NPCs in the player's world;
            // distances 3.0 and 1.2 pick the 1.2 NPC, and 0 or less is never chosen.
            for (NPC npc : CitizensAPI.getNPCRegistry()) {
                if (!npc.isSpawned()) continue;
                Location loc = npc.getStoredLocation();
                if (loc != null && loc.getWorld() == player.getWorld()) {
                    double dist = RayTraceUtil.getAimDistance(player, loc, 15.0D, 1.4D);
                    if (dist > 0 && dist < closestDist) {
                        closestDist = dist;
                        closest = npc;
                    }
                }
            }
            return closest != null ? String.valueOf(closest.getId()) : null;
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public Location getNpcLocation(String npcId) {
        if (!available || npcId == null) return null;
        try {
            int id = Integer.parseInt(npcId);
            NPC npc = CitizensAPI.getNPCRegistry().getById(id);
            // An NPC that exists but is not spawned gives null, the same as an unknown id.
            return npc != null && npc.isSpawned() ? npc.getStoredLocation() : null;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
