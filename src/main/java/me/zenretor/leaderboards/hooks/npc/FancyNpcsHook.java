/*
 * Drives the FancyNpcs plugin entirely through reflection, so no FancyNpcs types are referenced at
 * compile time. NPCs are addressed by name: getNpcManager fetches the plugin's NPC manager afresh
 * on every call, findNpc resolves a name against it, and the public methods read or change the
 * NPC's data object. updateNpcSkinAndName writes the display name and skin into that data, then
 * respawns or refreshes the NPC for all players. Every reflective failure is caught and turns into
 * false or null.
 */
package me.zenretor.leaderboards.hooks.npc;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import me.zenretor.leaderboards.util.ColorUtil;
import me.zenretor.leaderboards.util.RayTraceUtil;
import me.zenretor.leaderboards.util.SkinTextureUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Accesses the FancyNpcs API through reflection.
 */
public class FancyNpcsHook implements NPCProvider {

    private final boolean available;

    public FancyNpcsHook() {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("FancyNpcs");
        if (plugin == null || !plugin.isEnabled()) plugin = Bukkit.getPluginManager().getPlugin("Fancy-Npcs");
        // Available if either plugin name is enabled or, failing that, if the API class can be
        // loaded at all, even with no enabled plugin.
        this.available = (plugin != null && plugin.isEnabled()) || isClassPresent("de.oliver.fancynpcs.api.FancyNpcsPlugin");
    }

    private boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override public boolean isAvailable() { return available; }
    @Override public String getName() { return "FancyNpcs"; }

    /**
     * Tries the API singleton FancyNpcsPlugin.get() first, then the plugin class's getInstance();
     * null when both fail or the singleton is null.
     */
    private Object getNpcManager() {
        try {
            Class<?> pluginClass = Class.forName("de.oliver.fancynpcs.api.FancyNpcsPlugin");
            Method getMethod = pluginClass.getMethod("get");
            Object fancyPlugin = getMethod.invoke(null);
            if (fancyPlugin != null) {
                Method getManagerMethod = fancyPlugin.getClass().getMethod("getNpcManager");
                return getManagerMethod.invoke(fancyPlugin);
            }
        } catch (Throwable ignored) {}

        // Fall back to the plugin's own singleton.
        try {
            Class<?> pluginClass = Class.forName("de.oliver.fancynpcs.FancyNpcs");
            Method getMethod = pluginClass.getMethod("getInstance");
            Object fancyPlugin = getMethod.invoke(null);
            if (fancyPlugin == null) return null;
            Method getManagerMethod = fancyPlugin.getClass().getMethod("getNpcManager");
            return getManagerMethod.invoke(fancyPlugin);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Lookup order is getNpc(name), then getNpcById(name), then a scan of getAllNpcs comparing
     * each data name case-insensitively, so "TopPlayer" matches "topplayer"; a call that throws or
     * returns null moves on to the next.
     */
    private Object findNpc(Object manager, String name) {
        if (manager == null || name == null) return null;
        try {
            Method getNpcMethod = manager.getClass().getMethod("getNpc", String.class);
            Object npc = getNpcMethod.invoke(manager, name);
            if (npc != null) return npc;
        } catch (Throwable ignored) {}

        try {
            Method getNpcByIdMethod = manager.getClass().getMethod("getNpcById", String.class);
            Object npc = getNpcByIdMethod.invoke(manager, name);
            if (npc != null) return npc;
        } catch (Throwable ignored) {}

        try {
            Method getAllNpcsMethod = manager.getClass().getMethod("getAllNpcs");
            Object npcsObj = getAllNpcsMethod.invoke(manager);
            if (!(npcsObj instanceof Collection<?> npcs)) return null;
            // An exception on any single NPC ends the scan and the method returns null.
            for (Object npc : npcs) {
                Method getDataMethod = npc.getClass().getMethod("getData");
                Object data = getDataMethod.invoke(npc);
                Method getNameMethod = data.getClass().getMethod("getName");
                String n = (String) getNameMethod.invoke(data);
                if (name.equalsIgnoreCase(n)) return npc;
            }
        } catch (Throwable ignored) {}
        return null;
    }

    @Override
    public boolean updateNpcSkinAndName(String npcId, String playerName, UUID playerUUID, List<String> displayLines) {
        if (!available || npcId == null) return false;
        try {
            Object manager = getNpcManager();
            if (manager == null) return false;

            Object npc = findNpc(manager, npcId);
            if (npc == null) return false;

            Method getDataMethod = npc.getClass().getMethod("getData");
            Object data = getDataMethod.invoke(npc);
            // Only the first line is used, as the display name; further lines are not shown by
            // this provider.
            if (displayLines != null && !displayLines.isEmpty()) {
                String cleanName = displayLines.get(0).replace("\n", " ").replace("\r", "");
                cleanName = ColorUtil.colorize(cleanName);
                try {
                    Method setDisplayName = data.getClass().getMethod("setDisplayName", String.class);
                    setDisplayName.invoke(data, cleanName);
                } catch (Throwable ignored) {}
            }
            String[] onlineSkin = SkinTextureUtil.getOnlinePlayerSkin(playerUUID, playerName);
            boolean skinApplied = false;
            if (onlineSkin != null && onlineSkin[0] != null) {
                try {
                    Class<?> skinDataClass = Class.forName("de.oliver.fancynpcs.api.SkinData");
                    Object customSkin = null;
                    // Takes the first public constructor with three String parameters, or with
                    // four whose first three are Strings; the four-parameter form gets null as its
                    // last argument.
                    for (Constructor<?> ctor : skinDataClass.getConstructors()) {
                        Class<?>[] params = ctor.getParameterTypes();
                        if (params.length == 3 && params[0] == String.class && params[1] == String.class && params[2] == String.class) {
                            customSkin = ctor.newInstance(playerName, onlineSkin[0], onlineSkin[1]);
                            break;
                        }
                        if (params.length == 4 && params[0] == String.class && params[1] == String.class && params[2] == String.class) {
                            customSkin = ctor.newInstance(playerName, onlineSkin[0], onlineSkin[1], null);
                            break;
                        }
                    }
                    if (customSkin != null) {
                        Method setSkinMethod = data.getClass().getMethod("setSkin", skinDataClass);
                        setSkinMethod.invoke(data, customSkin);
                        skinApplied = true;
                    }
                } catch (Throwable ignored) {}
            }
            // Falls back to a skin by player name when there is no online skin data or building
            // the SkinData failed; setSkin(String) is tried before setSkinName(String).
            if (!skinApplied && playerName != null && !playerName.isEmpty()) {
                try {
                    Method setSkin = data.getClass().getMethod("setSkin", String.class);
                    setSkin.invoke(data, playerName);
                } catch (Throwable ignored) {
                    try {
                        Method setSkinName = data.getClass().getMethod("setSkinName", String.class);
                        setSkinName.invoke(data, playerName);
                    } catch (Throwable ignored2) {}
                }
            }
            try {
                // Removing and spawning for all players pushes the changed data out; if either
                // call throws, updateForAll is tried instead.
                Method removeMethod = npc.getClass().getMethod("removeForAll");
                removeMethod.invoke(npc);
                Method spawnMethod = npc.getClass().getMethod("spawnForAll");
                spawnMethod.invoke(npc);
            } catch (Throwable ignored) {
                try {
                    Method updateMethod = npc.getClass().getMethod("updateForAll");
                    updateMethod.invoke(npc);
                } catch (Throwable ignored2) {}
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public boolean npcExists(String npcId) {
        if (!available || npcId == null) return false;
        try {
            Object manager = getNpcManager();
            if (manager == null) return false;
            return findNpc(manager, npcId) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    public String getTargetedNPC(Player player) {
        if (!available || player == null) return null;
        try {
            // No crosshair or selector check is made here: every NPC in the player's world is
            // scored by aim distance within 15 blocks, and the best-aimed one's name is returned,
            // which findNpc accepts back.
            Object manager = getNpcManager();
            if (manager == null) return null;
            Method getAllNpcsMethod = manager.getClass().getMethod("getAllNpcs");
            Object npcsObj = getAllNpcsMethod.invoke(manager);
            if (!(npcsObj instanceof Collection<?> npcs)) return null;
            String closestName = null;
            double closestDist = Double.MAX_VALUE;
            for (Object npc : npcs) {
                Method getDataMethod = npc.getClass().getMethod("getData");
                Object data = getDataMethod.invoke(npc);
                Method getLocationMethod = data.getClass().getMethod("getLocation");
                Location loc = (Location) getLocationMethod.invoke(data);
                if (loc != null && loc.getWorld() == player.getWorld()) {
                    double dist = RayTraceUtil.getAimDistance(player, loc, 15.0D, 1.4D);
                    // Only positive aim distances count, so a score of 0 or less is never picked;
                    // a reflective error on any NPC ends the search with null.
                    if (dist > 0 && dist < closestDist) {
                        closestDist = dist;
                        Method getNameMethod = data.getClass().getMethod("getName");
                        closestName = (String) getNameMethod.invoke(data);
                    }
                }
            }
            return closestName;
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Override
    public Location getNpcLocation(String npcId) {
        if (!available || npcId == null) return null;
        try {
            Object manager = getNpcManager();
            if (manager == null) return null;
            Object npc = findNpc(manager, npcId);
            if (npc == null) return null;
            Method getDataMethod = npc.getClass().getMethod("getData");
            Object data = getDataMethod.invoke(npc);
            Method getLocationMethod = data.getClass().getMethod("getLocation");
            // No spawn check is made, unlike the Citizens hook, so the stored data location is
            // returned as is.
            return (Location) getLocationMethod.invoke(data);
        } catch (Throwable e) {
            return null;
        }
    }
}
