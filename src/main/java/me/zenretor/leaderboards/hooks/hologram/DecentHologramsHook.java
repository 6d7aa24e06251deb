/*
 * Bridges to DecentHolograms through its static DHAPI API, which this class is compiled against
 * directly. Availability is read once at construction, and each method returns at once when it is
 * false, before touching DHAPI. Holograms are identified by name alone, and every exception from
 * the API is swallowed.
 */
package me.zenretor.leaderboards.hooks.hologram;

import eu.decentsoftware.holograms.api.DHAPI;
import eu.decentsoftware.holograms.api.holograms.Hologram;

import java.util.List;

import me.zenretor.leaderboards.leaderboard.LeaderBoard;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class DecentHologramsHook implements HologramProvider {
    private final boolean available;

    public DecentHologramsHook() {
        available = Bukkit.getPluginManager().isPluginEnabled("DecentHolograms");
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    @Override
    public String getName() {
        return "DecentHolograms";
    }

    @Override
    public void createOrUpdateHologram(LeaderBoard leaderBoard, String holoName, Location location, int lineCount, List<String> lines) {
        if (!available) return;
        try {
            Hologram holo = DHAPI.getHologram(holoName);
            // A new hologram is created at location with lines, and the true argument asks
            // DecentHolograms to save it to file. An existing one is first moved to location and
            // then has its lines replaced, so repeated calls also relocate it.
            if (holo == null) {
                DHAPI.createHologram(holoName, location, true, lines);
            } else {
                DHAPI.moveHologram(holoName, location);
                DHAPI.setHologramLines(holo, lines);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void updateHologram(LeaderBoard leaderBoard, String holoName, List<String> lines) {
        if (!available) return;
        try {
            Hologram holo = DHAPI.getHologram(holoName);
            if (holo != null) {
                DHAPI.setHologramLines(holo, lines);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void deleteHologram(String holoName) {
        if (!available) return;
        try {
            // If removal by name throws, the fallback looks the hologram up and deletes the object
            // directly; failures there are ignored as well.
            DHAPI.removeHologram(holoName);
        } catch (Throwable ignored) {
            try {
                Hologram holo = DHAPI.getHologram(holoName);
                if (holo != null) {
                    holo.delete();
                }
            } catch (Throwable ignored2) {
            }
        }
    }

    @Override
    public boolean exists(String holoName) {
        if (!available) return false;
        try {
            return DHAPI.getHologram(holoName) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
