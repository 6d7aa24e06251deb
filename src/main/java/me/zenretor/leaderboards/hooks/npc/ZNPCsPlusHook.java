/*
 * Drives the ZNPCsPlus plugin through reflection on its NPCModel class, addressing NPCs by numeric
 * id passed as a string. Availability is fixed at construction from either of two plugin names
 * being enabled. Each id-based method parses the id and calls the static NPCModel.find(int).
 * updateNpcSkinAndName changes the skin first and then replaces all the hologram lines, while
 * getTargetedNPC scores every model by aim distance. Failures are caught and turn into false or
 * null.
 */
package me.zenretor.leaderboards.hooks.npc;

import java.lang.reflect.Method;
import java.util.ArrayList;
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

public class ZNPCsPlusHook implements NPCProvider {

    private final boolean available;

    public ZNPCsPlusHook() {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("ServersNPC");
        // The second name is only checked when the first plugin is missing or disabled.
        if (plugin == null || !plugin.isEnabled()) plugin = Bukkit.getPluginManager().getPlugin("znpcsplus");
        this.available = plugin != null && plugin.isEnabled();
    }

    @Override public boolean isAvailable() { return available; }
    @Override public String getName() { return "ZNPCsPlus"; }

    @Override
    public boolean updateNpcSkinAndName(String npcId, String playerName, UUID playerUUID, List<String> displayLines) {
        if (!available || npcId == null) return false;
        try {
            // A non-numeric id throws here and the outer catch returns false.
            int id = Integer.parseInt(npcId);
            Class<?> npcModelClass = Class.forName("io.github.znetworkw.znpcsplus.npc.NPCModel");
            Method findMethod = npcModelClass.getMethod("find", int.class);
            Object npc = findMethod.invoke(null, id);
            if (npc == null) return false;

            String[] onlineSkin = SkinTextureUtil.getOnlinePlayerSkin(playerUUID, playerName);
            // With online skin data, the two-argument changeSkin gets elements 0 and 1; if that
            // throws, changeSkin by player name is tried instead.
            if (onlineSkin != null && onlineSkin[0] != null) {
                try {
                    Method changeSkinMethod = npc.getClass().getMethod("changeSkin", String.class, String.class);
                    changeSkinMethod.invoke(npc, onlineSkin[0], onlineSkin[1]);
                } catch (Throwable ignored) {
                    try {
                        Method changeSkinMethod = npc.getClass().getMethod("changeSkin", String.class);
                        changeSkinMethod.invoke(npc, playerName);
                    } catch (Throwable ignored2) {}
                }
            } else if (playerName != null && !playerName.isEmpty()) {
                try {
                    Method changeSkinMethod = npc.getClass().getMethod("changeSkin", String.class);
                    changeSkinMethod.invoke(npc, playerName);
                } catch (Throwable ignored) {}
            }

            if (displayLines != null && !displayLines.isEmpty()) {
                List<String> colored = new ArrayList<>();
                // Every line is kept, not just the first, with line breaks flattened; a null entry
                // throws here, so the outer catch returns false even though the skin may already
                // have changed.
                for (String s : displayLines) colored.add(ColorUtil.colorize(s.replace("\n", " ").replace("\r", "")));
                try {
                    Method getLinesMethod = npc.getClass().getMethod("getLines");
                    Object linesObj = getLinesMethod.invoke(npc);
                    // The list returned by getLines is edited in place, cleared and then refilled.
                    // If getLines returns something other than a List, nothing is written, since
                    // changeLines is only tried when a call throws.
                    if (linesObj instanceof List<?>) {
                        @SuppressWarnings("unchecked")
                        List<String> list = (List<String>) linesObj;
                        list.clear();
                        list.addAll(colored);
                    }
                } catch (Throwable ignored) {
                    try {
                        Method changeLinesMethod = npc.getClass().getMethod("changeLines", List.class);
                        changeLinesMethod.invoke(npc, colored);
                    } catch (Throwable ignored2) {}
                }
            }

            // True once the NPC is found and the line list is built; failed skin or line setters
            // do not change it.
            return true;
        } catch (Throwable e) { return false; }
    }

    @Override
    public boolean npcExists(String npcId) {
        if (!available || npcId == null) return false;
        try {
            int id = Integer.parseInt(npcId);
            Class<?> npcModelClass = Class.forName("io.github.znetworkw.znpcsplus.npc.NPCModel");
            Method findMethod = npcModelClass.getMethod("find", int.class);
            return findMethod.invoke(null, id) != null;
        } catch (Throwable ignored) {}
        return false;
    }

    @Override
    public String getTargetedNPC(Player player) {
        if (!available || player == null) return null;
        try {
            Class<?> npcModelClass = Class.forName("io.github.znetworkw.znpcsplus.npc.NPCModel");
            Method getModelsMethod = npcModelClass.getMethod("getModels");
            Object modelsObj = getModelsMethod.invoke(null);
            if (!(modelsObj instanceof Collection<?> models)) return null;
            String closestId = null;
            double closestDist = Double.MAX_VALUE;
            // Each model in the player's world is scored by aim distance within 15 blocks; the
            // smallest positive score wins and its id is returned as a string, so scores 2.5 and
            // 0.8 pick the 0.8 model. A reflective error on any model ends the search with null.
            for (Object model : models) {
                Method getLocationMethod = model.getClass().getMethod("getLocation");
                Location loc = (Location) getLocationMethod.invoke(model);
                if (loc != null && loc.getWorld() == player.getWorld()) {
                    double dist = RayTraceUtil.getAimDistance(player, loc, 15.0D, 1.4D);
                    if (dist > 0 && dist < closestDist) {
                        closestDist = dist;
                        Method getIdMethod = model.getClass().getMethod("getId");
                        Object id = getIdMethod.invoke(model);
                        closestId = String.valueOf(id);
                    }
                }
            }
            return closestId;
        } catch (Throwable ignored) { return null; }
    }

    @Override
    public Location getNpcLocation(String npcId) {
        if (!available || npcId == null) return null;
        try {
            int id = Integer.parseInt(npcId);
            Class<?> npcModelClass = Class.forName("io.github.znetworkw.znpcsplus.npc.NPCModel");
            Method findMethod = npcModelClass.getMethod("find", int.class);
            Object npc = findMethod.invoke(null, id);
            if (npc == null) return null;
            Method getLocationMethod = npc.getClass().getMethod("getLocation");
            // No spawn check is made, unlike the Citizens hook, so the model's location is
            // returned as is.
            return (Location) getLocationMethod.invoke(npc);
        } catch (Throwable e) { return null; }
    }
}
