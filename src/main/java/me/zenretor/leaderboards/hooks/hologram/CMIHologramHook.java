/*
 * Drives CMI holograms entirely through reflection, so this class compiles and loads without CMI
 * on the classpath. The constructor records once whether the CMI plugin is enabled, and every
 * public method returns early (or returns false) when it was not. Each operation fetches the
 * hologram manager afresh through getHoloManager and looks the hologram up with getByName. It then
 * creates, relines, removes or tests that hologram. Every reflective failure is swallowed, so a
 * missing method or changed signature turns the call into a silent no-op instead of an exception
 * for the caller.
 */
package me.zenretor.leaderboards.hooks.hologram;

import java.lang.reflect.Method;
import java.util.List;

import me.zenretor.leaderboards.leaderboard.LeaderBoard;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public class CMIHologramHook implements HologramProvider {
    /**
     * Fixed at construction: the plugin lookup is not repeated, so enabling CMI later leaves this
     * false.
     */
    private final boolean available;

    public CMIHologramHook() {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("CMI");
        this.available = plugin != null && plugin.isEnabled();
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    @Override
    public String getName() {
        return "CMI";
    }

    /**
     * Calls the static CMI.getInstance() and then getHologramManager() on the result. Returns null
     * when the class is absent, the instance is null or any reflective step throws, and every
     * caller treats null as "do nothing".
     */
    private Object getHoloManager() {
        try {
            Class<?> cmiClass = Class.forName("com.Zrips.CMI.CMI");
            Method getInstance = cmiClass.getMethod("getInstance");
            Object cmi = getInstance.invoke(null);
            if (cmi == null) return null;
            Method getManager = cmi.getClass().getMethod("getHologramManager");
            return getManager.invoke(cmi);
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

            Method getHoloMethod = holoManager.getClass().getMethod("getByName", String.class);
            Object holo = getHoloMethod.invoke(holoManager, holoName);

            // A new hologram needs the Bukkit Location wrapped in a CMILocation, built through its
            // Location constructor, before the CMIHologram(String, CMILocation) constructor can be
            // called.
            if (holo == null) {
                Class<?> cmiLocClass = Class.forName("com.Zrips.CMI.Containers.CMILocation");
                Object cmiLoc = cmiLocClass.getConstructor(Location.class).newInstance(location);
                Class<?> cmiHoloClass = Class.forName("com.Zrips.CMI.Modules.Holograms.CMIHologram");
                holo = cmiHoloClass.getConstructor(String.class, cmiLocClass).newInstance(holoName, cmiLoc);
                
                // Set lines via setLines(List<String>)
                Method setLinesMethod = holo.getClass().getMethod("setLines", List.class);
                setLinesMethod.invoke(holo, lines);
                
                // Lines are set before addHologram registers the hologram, and update() is invoked
                // only after registration.
                Method addHoloMethod = holoManager.getClass().getMethod("addHologram", cmiHoloClass);
                addHoloMethod.invoke(holoManager, holo);

                Method updateMethod = holo.getClass().getMethod("update");
                updateMethod.invoke(holo);
            } else {
                // An existing hologram keeps its current position; only its lines are replaced
                // before update() runs.
                Method setLinesMethod = holo.getClass().getMethod("setLines", List.class);
                setLinesMethod.invoke(holo, lines);
                Method updateMethod = holo.getClass().getMethod("update");
                updateMethod.invoke(holo);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Unlike createOrUpdateHologram, this leaves a missing hologram missing.
     */
    @Override
    public void updateHologram(LeaderBoard leaderBoard, String holoName, List<String> lines) {
        if (!available) return;
        try {
            Object holoManager = getHoloManager();
            if (holoManager == null) return;
            Method getHoloMethod = holoManager.getClass().getMethod("getByName", String.class);
            Object holo = getHoloMethod.invoke(holoManager, holoName);
            if (holo != null) {
                Method setLinesMethod = holo.getClass().getMethod("setLines", List.class);
                setLinesMethod.invoke(holo, lines);
                Method updateMethod = holo.getClass().getMethod("update");
                updateMethod.invoke(holo);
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
            Method getHoloMethod = holoManager.getClass().getMethod("getByName", String.class);
            Object holo = getHoloMethod.invoke(holoManager, holoName);
            if (holo != null) {
                // getMethod needs an exact parameter type, and the type comes from the found
                // hologram's runtime class, so this matches only a public removeHologram declared
                // with exactly that class.
                Method removeHoloMethod = holoManager.getClass().getMethod("removeHologram", holo.getClass());
                removeHoloMethod.invoke(holoManager, holo);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Any reflective failure also yields false, so false means either absent or not determinable.
     */
    @Override
    public boolean exists(String holoName) {
        if (!available) return false;
        try {
            Object holoManager = getHoloManager();
            if (holoManager == null) return false;
            Method getHoloMethod = holoManager.getClass().getMethod("getByName", String.class);
            return getHoloMethod.invoke(holoManager, holoName) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
