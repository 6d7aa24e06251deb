/* Stand-in for DecentHolograms' DHAPI: holograms by name, in memory only (saveToFile is not honoured). */
package eu.decentsoftware.holograms.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import eu.decentsoftware.holograms.api.holograms.Hologram;
import org.bukkit.Location;

public final class DHAPI {
    private static final Map<String, Hologram> HOLOGRAMS = new ConcurrentSkipListMap<>();

    private DHAPI() {
    }

    public static Hologram getHologram(String name) {
        return HOLOGRAMS.get(name);
    }

    public static Hologram createHologram(String name, Location location, boolean saveToFile, List<String> lines) {
        Hologram hologram = new Hologram(name, location, lines);
        if (HOLOGRAMS.putIfAbsent(name, hologram) != null) {
            throw new IllegalArgumentException("Hologram with that name already exists!");
        }
        return hologram;
    }

    public static void moveHologram(String name, Location location) {
        Hologram hologram = HOLOGRAMS.get(name);
        if (hologram == null) {
            throw new IllegalArgumentException("Hologram with that name doesn't exist!");
        }
        hologram.setLocation(location);
    }

    /**
     * Only stores a copy of the lines; DecentHolograms also updates the hologram players see.
     */
    public static void setHologramLines(Hologram hologram, List<String> lines) {
        hologram.setLines(lines);
    }

    /**
     * Only forgets the name; DecentHolograms also deletes the hologram itself.
     */
    public static void removeHologram(String name) {
        HOLOGRAMS.remove(name);
    }

    /** Host side: every hologram, by name. */
    public static Collection<Hologram> getHolograms() {
        return new ArrayList<>(HOLOGRAMS.values());
    }

    /** Host side: removes every hologram. */
    public static void reset() {
        HOLOGRAMS.clear();
    }
}
