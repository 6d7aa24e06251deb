/*
 * Talks to FancyHolograms purely through reflection. Availability is decided once in the
 * constructor: either plugin name is enabled, or the API class can be loaded. Each operation gets
 * the manager from getHoloManager and finds the hologram by name with unwrapHologram. It then
 * either builds TextHologramData for a new hologram or edits the data of an existing one and asks
 * it to refresh. Failures are swallowed everywhere except createOrUpdateHologram, which logs them.
 */
package me.zenretor.leaderboards.hooks.hologram;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;

import me.zenretor.leaderboards.leaderboard.LeaderBoard;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public class FancyHologramsHook implements HologramProvider {
    private final boolean available;

    public FancyHologramsHook() {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("FancyHolograms");
        if (plugin == null || !plugin.isEnabled()) {
            // The hyphenated name is looked up only when the first name is not found or not
            // enabled.
            plugin = Bukkit.getPluginManager().getPlugin("Fancy-Holograms");
        }
        // The class check makes the hook available even when neither plugin name is enabled,
        // provided the API class can be loaded.
        this.available = (plugin != null && plugin.isEnabled()) || isClassPresent("de.oliver.fancyholograms.api.FancyHologramsPlugin");
    }

    private boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    @Override
    public String getName() {
        return "FancyHolograms";
    }

    /**
     * Tries FancyHologramsPlugin.get() from the api package first. If that class is missing, get()
     * returns null, or getHologramManager fails, it falls through to FancyHolograms.get(). The
     * result is null only when both attempts fail.
     */
    private Object getHoloManager() {
        try {
            Class<?> pluginClass = Class.forName("de.oliver.fancyholograms.api.FancyHologramsPlugin");
            Method getMethod = pluginClass.getMethod("get");
            Object fancyPlugin = getMethod.invoke(null);
            if (fancyPlugin != null) {
                Method getManagerMethod = fancyPlugin.getClass().getMethod("getHologramManager");
                return getManagerMethod.invoke(fancyPlugin);
            }
        } catch (Throwable ignored) {
        }

        try {
            Class<?> pluginClass = Class.forName("de.oliver.fancyholograms.FancyHolograms");
            Method getMethod = pluginClass.getMethod("get");
            Object fancyPlugin = getMethod.invoke(null);
            if (fancyPlugin == null) return null;
            Method getManagerMethod = fancyPlugin.getClass().getMethod("getHologramManager");
            return getManagerMethod.invoke(fancyPlugin);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * getHologram may return an Optional or the hologram itself, and both are accepted. An empty
     * Optional becomes null, and any other value is returned as is. A null manager or name
     * short-circuits to null.
     */
    private Object unwrapHologram(Object manager, String holoName) {
        if (manager == null || holoName == null) return null;
        try {
            Method getHoloMethod = manager.getClass().getMethod("getHologram", String.class);
            Object rawHolo = getHoloMethod.invoke(manager, holoName);
            if (rawHolo instanceof Optional<?> opt) {
                return opt.orElse(null);
            }
            return rawHolo;
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Override
    public void createOrUpdateHologram(LeaderBoard leaderBoard, String holoName, Location location, int lineCount, List<String> lines) {
        if (!available) return;
        try {
            Object holoManager = getHoloManager();
            if (holoManager == null) return;

            Object holo = unwrapHologram(holoManager, holoName);
            // Builds TextHologramData(name, location) and sets its text. It passes the data to
            // manager.create(HologramData) and then registers the result separately with
            // addHologram(Hologram). Both lookups use exact parameter classes.
            if (holo == null) {
                Class<?> dataClass = Class.forName("de.oliver.fancyholograms.api.data.TextHologramData");
                Object data = dataClass.getConstructor(String.class, Location.class).newInstance(holoName, location);
                Method setTextMethod = dataClass.getMethod("setText", List.class);
                setTextMethod.invoke(data, lines);

                Class<?> holoDataClass = Class.forName("de.oliver.fancyholograms.api.data.HologramData");
                Method createHoloMethod = holoManager.getClass().getMethod("create", holoDataClass);
                holo = createHoloMethod.invoke(holoManager, data);

                Class<?> holoClass = Class.forName("de.oliver.fancyholograms.api.hologram.Hologram");
                Method addHoloMethod = holoManager.getClass().getMethod("addHologram", holoClass);
                addHoloMethod.invoke(holoManager, holo);
            } else {
                // Update existing
                Method getDataMethod = holo.getClass().getMethod("getData");
                Object data = getDataMethod.invoke(holo);
                
                // The text is set on whatever getData returns, looked up on its runtime class. The
                // existing hologram's position is not changed.
                Method setTextMethod = data.getClass().getMethod("setText", List.class);
                setTextMethod.invoke(data, lines);

                // forceUpdate is tried first, and queueUpdate only if forceUpdate is missing or
                // throws. If both fail, the new text stays in the data with no refresh call and no
                // error reported.
                try {
                    Method forceUpdateMethod = holo.getClass().getMethod("forceUpdate");
                    forceUpdateMethod.invoke(holo);
                } catch (Throwable ignored) {
                    // Fallback to queueUpdate if forceUpdate is missing
                    try {
                        Method queueUpdateMethod = holo.getClass().getMethod("queueUpdate");
                        queueUpdateMethod.invoke(holo);
                    } catch (Throwable ignored2) {
                    }
                }
            }
        } catch (Throwable t) {
            // The only path in this class that reports a failure: the message and stack trace go
            // to the server logger at SEVERE.
            Bukkit.getLogger().log(Level.SEVERE, "[L-LeaderBoard] FancyHolograms olusturulamadi: " + t.getMessage(), t);
        }
    }

    /**
     * Refreshes the same way as the existing-hologram branch above, but never creates a missing
     * hologram and stays silent on errors.
     */
    @Override
    public void updateHologram(LeaderBoard leaderBoard, String holoName, List<String> lines) {
        if (!available) return;
        try {
            Object holoManager = getHoloManager();
            if (holoManager == null) return;

            Object holo = unwrapHologram(holoManager, holoName);
            if (holo != null) {
                Method getDataMethod = holo.getClass().getMethod("getData");
                Object data = getDataMethod.invoke(holo);
                
                Method setTextMethod = data.getClass().getMethod("setText", List.class);
                setTextMethod.invoke(data, lines);

                try {
                    Method forceUpdateMethod = holo.getClass().getMethod("forceUpdate");
                    forceUpdateMethod.invoke(holo);
                } catch (Throwable ignored) {
                    try {
                        Method queueUpdateMethod = holo.getClass().getMethod("queueUpdate");
                        queueUpdateMethod.invoke(holo);
                    } catch (Throwable ignored2) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void deleteHologram(String holoName) {
        if (!available) return;
        try {
            Object holoManager = getHoloManager();
            if (holoManager == null) return;
            
            // Try direct removal by name first
            try {
                // removeHologram(String) is tried first. If it returns normally the method ends
                // there, without checking that the hologram existed. Only when the lookup or the
                // invocation throws does the fallback resolve the object and call
                // removeHologram(Hologram).
                Method removeMethod = holoManager.getClass().getMethod("removeHologram", String.class);
                removeMethod.invoke(holoManager, holoName);
                return;
            } catch (Throwable ignored) {
            }

            Object holo = unwrapHologram(holoManager, holoName);
            if (holo != null) {
                Class<?> holoClass = Class.forName("de.oliver.fancyholograms.api.hologram.Hologram");
                Method removeMethod = holoManager.getClass().getMethod("removeHologram", holoClass);
                removeMethod.invoke(holoManager, holo);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public boolean exists(String holoName) {
        if (!available) return false;
        try {
            Object holoManager = getHoloManager();
            if (holoManager == null) return false;
            // Any failure while resolving the manager or the hologram also gives false.
            return unwrapHologram(holoManager, holoName) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
