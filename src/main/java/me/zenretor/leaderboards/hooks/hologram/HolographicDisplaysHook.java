/*
 * Manages HolographicDisplays holograms through reflection and supports two API package layouts.
 * The hook tracks its own holograms in a map from lower-cased name to each hologram object it
 * created in this process. Update, delete and exists consult only this map and never ask the
 * plugin by name, so holograms from an earlier run or from other code are invisible here.
 * createOrUpdateHologram hands off to updateHologram whenever the map already holds the name.
 */
package me.zenretor.leaderboards.hooks.hologram;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.zenretor.leaderboards.LLeaderBoardPlugin;
import me.zenretor.leaderboards.leaderboard.LeaderBoard;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public class HolographicDisplaysHook implements HologramProvider {
    private final LLeaderBoardPlugin plugin;
    private final boolean available;
    /**
     * Keys are lower-cased, so "Top" and "top" share one entry.
     */
    private final Map<String, Object> createdHolograms = new ConcurrentHashMap<>();

    public HolographicDisplaysHook(LLeaderBoardPlugin plugin) {
        this.plugin = plugin;
        Plugin hdPlugin = Bukkit.getPluginManager().getPlugin("HolographicDisplays");
        this.available = hdPlugin != null && hdPlugin.isEnabled();
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    @Override
    public String getName() {
        return "HolographicDisplays";
    }

    @Override
    public void createOrUpdateHologram(LeaderBoard leaderBoard, String holoName, Location location, int lineCount, List<String> lines) {
        if (!available) return;

        try {
            // The name serves only as the map key; the hologram itself is created without a name,
            // at location.
            Object holo = createdHolograms.get(holoName.toLowerCase());

            if (holo != null) {
                updateHologram(leaderBoard, holoName, lines);
                return;
            }

            try {
                // First layout: HolographicDisplaysAPI.get(plugin) returns an API object whose
                // createHologram(Location) builds the hologram. Lines are then appended one at a
                // time through getLines().appendText.
                Class<?> apiClass = Class.forName("me.filoghost.holographicdisplays.api.HolographicDisplaysAPI");
                Method getApi = apiClass.getMethod("get", Plugin.class);
                Object api = getApi.invoke(null, plugin);
                
                Method createHolo = api.getClass().getMethod("createHologram", Location.class);
                holo = createHolo.invoke(api, location);
                
                Method getLines = holo.getClass().getMethod("getLines");
                Object linesObj = getLines.invoke(holo);
                
                Method appendText = linesObj.getClass().getMethod("appendText", String.class);
                for (String line : lines) {
                    appendText.invoke(linesObj, line);
                }
                
                // The hologram is recorded only after every line has been appended. If any step
                // throws, nothing is recorded and the second layout is tried.
                createdHolograms.put(holoName.toLowerCase(), holo);
                return;
            } catch (Throwable ignored) {
            }

            try {
                // Second layout: the static HologramsAPI.createHologram(plugin, location), with
                // lines appended directly on the hologram through appendTextLine.
                Class<?> apiClass = Class.forName("com.gmail.filoghost.holographicdisplays.api.HologramsAPI");
                Method createMethod = apiClass.getMethod("createHologram", Plugin.class, Location.class);
                holo = createMethod.invoke(null, plugin, location);
                
                Method appendTextLine = holo.getClass().getMethod("appendTextLine", String.class);
                for (String line : lines) {
                    appendTextLine.invoke(holo, line);
                }
                
                createdHolograms.put(holoName.toLowerCase(), holo);
                return;
            } catch (Throwable ignored) {
            }
            // Reached only when both layouts failed; the configured isTurkish flag picks the
            // language of the warning.
            String errMsg = plugin.getConfigManager().isTurkish() ? "HolographicDisplays hologrami olusturulamadi: " : "Failed to create HolographicDisplays hologram: ";
            plugin.getLogger().warning(errMsg + holoName);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void updateHologram(LeaderBoard leaderBoard, String holoName, List<String> lines) {
        if (!available) return;

        // holoName must not be null, because toLowerCase runs here outside any try. Only holograms
        // this hook created and still tracks can be updated.
        Object holo = createdHolograms.get(holoName.toLowerCase());
        if (holo == null) return;

        try {
            // Lines are replaced by clearing and then appending in order. The first layout goes
            // through getLines(), and the clearLines/appendTextLine pair serves as the fallback. A
            // warning is logged only when both fail.
            try {
                Method getLines = holo.getClass().getMethod("getLines");
                Object linesObj = getLines.invoke(holo);
                
                Method clear = linesObj.getClass().getMethod("clear");
                clear.invoke(linesObj);
                
                Method appendText = linesObj.getClass().getMethod("appendText", String.class);
                for (String line : lines) {
                    appendText.invoke(linesObj, line);
                }
            } catch (Throwable ignored) {
                try {
                    Method clearLines = holo.getClass().getMethod("clearLines");
                    clearLines.invoke(holo);
                    
                    Method appendTextLine = holo.getClass().getMethod("appendTextLine", String.class);
                    for (String line : lines) {
                        appendTextLine.invoke(holo, line);
                    }
                } catch (Throwable ignored2) {
                    String errMsg = plugin.getConfigManager().isTurkish() ? "HolographicDisplays hologrami guncellenemedi: " : "Failed to update HolographicDisplays hologram: ";
                    plugin.getLogger().warning(errMsg + holoName);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void deleteHologram(String holoName) {
        if (!available) return;

        // The entry is removed from the map before delete is invoked, so it is gone even if delete
        // throws.
        Object holo = createdHolograms.remove(holoName.toLowerCase());
        if (holo != null) {
            try {
                Method deleteMethod = holo.getClass().getMethod("delete");
                deleteMethod.invoke(holo);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public boolean exists(String holoName) {
        // True only for holograms this hook created and has not deleted, and only if the plugin
        // was enabled at construction.
        return available && createdHolograms.containsKey(holoName.toLowerCase());
    }
}
