/* Stand-in for DecentHolograms' Hologram: a named hologram with a location and lines, kept in memory. */
package eu.decentsoftware.holograms.api.holograms;

import java.util.List;

import eu.decentsoftware.holograms.api.DHAPI;
import org.bukkit.Location;

public class Hologram {
    private final String name;
    private volatile Location location;
    private volatile List<String> lines;

    public Hologram(String name, Location location, List<String> lines) {
        this.name = name;
        this.location = location.clone();
        this.lines = List.copyOf(lines);
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location.clone();
    }

    public void setLocation(Location location) {
        this.location = location.clone();
    }

    public List<String> getLines() {
        return lines;
    }

    public void setLines(List<String> lines) {
        this.lines = List.copyOf(lines);
    }

    /**
     * Only unregisters the name; DecentHolograms' delete also despawns the hologram.
     */
    public void delete() {
        DHAPI.removeHologram(name);
    }
}
