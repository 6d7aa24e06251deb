/*
 * Detects which hologram and NPC plugins are usable and keeps one adapter per available provider
 * in registration order, which the lookups treat as priority order. registerHooks must run before
 * the other methods return anything useful, and it rebuilds both lists from scratch on each call.
 * NPC queries ask each provider in turn and act on the first one that recognises the id.
 */
package me.zenretor.leaderboards.hooks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.zenretor.leaderboards.LLeaderBoardPlugin;
import me.zenretor.leaderboards.hooks.hologram.CMIHologramHook;
import me.zenretor.leaderboards.hooks.hologram.DecentHologramsHook;
import me.zenretor.leaderboards.hooks.hologram.FancyHologramsHook;
import me.zenretor.leaderboards.hooks.hologram.HologramProvider;
import me.zenretor.leaderboards.hooks.hologram.HolographicDisplaysHook;
import me.zenretor.leaderboards.hooks.npc.CitizensHook;
import me.zenretor.leaderboards.hooks.npc.FancyNpcsHook;
import me.zenretor.leaderboards.hooks.npc.NPCProvider;
import me.zenretor.leaderboards.hooks.npc.ZNPCsPlusHook;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class HookManager {
    private final LLeaderBoardPlugin plugin;
    /**
     * Providers are added in the order DecentHolograms, FancyHolograms, HolographicDisplays, CMI,
     * so the first available one becomes the primary provider.
     */
    private final List<HologramProvider> hologramProviders = new ArrayList<HologramProvider>();
    private final List<NPCProvider> npcProviders = new ArrayList<NPCProvider>();
    /**
     * Set only by registerHooks and false until then.
     */
    private boolean papiPresent = false;

    public HookManager(LLeaderBoardPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Initializes and loads all seven hologram & NPC provider integrations.
     */
    public void registerHooks() {
        // Clearing first lets registerHooks run again without registering the same provider twice.
        hologramProviders.clear();
        npcProviders.clear();
        // A missing PlaceholderAPI only logs a warning, and hook registration continues either
        // way.
        papiPresent = Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI");

        if (papiPresent) {
            String msg = plugin.getConfigManager().getConsoleMsg("papi-hooked", "PlaceholderAPI hooked successfully.");
            plugin.getLogger().info(msg);
        } else {
            String msg = plugin.getConfigManager().getConsoleMsg("papi-missing", "PlaceholderAPI not found! L-LeaderBoard requires PlaceholderAPI to function.");
            plugin.getLogger().warning(msg);
        }

        // Hook Holograms
        try {
            // Each hook is built in its own try, so any Throwable, including a linkage error from
            // an absent plugin's classes, skips just that provider and lets the rest register.
            DecentHologramsHook dh = new DecentHologramsHook();
            if (dh.isAvailable()) {
                hologramProviders.add(dh);
                logHoloHook("DecentHolograms");
            }
        } catch (Throwable ignored) {}

        try {
            FancyHologramsHook fh = new FancyHologramsHook();
            if (fh.isAvailable()) {
                hologramProviders.add(fh);
                logHoloHook("FancyHolograms");
            }
        } catch (Throwable ignored) {}

        try {
            HolographicDisplaysHook hd = new HolographicDisplaysHook(plugin);
            if (hd.isAvailable()) {
                hologramProviders.add(hd);
                logHoloHook("HolographicDisplays");
            }
        } catch (Throwable ignored) {}

        try {
            CMIHologramHook cmi = new CMIHologramHook();
            if (cmi.isAvailable()) {
                hologramProviders.add(cmi);
                logHoloHook("CMI Holograms");
            }
        } catch (Throwable ignored) {}

        // Hook NPCs
        try {
            CitizensHook citizens = new CitizensHook();
            if (citizens.isAvailable()) {
                npcProviders.add(citizens);
                logNpcHook("Citizens");
            }
        } catch (Throwable ignored) {}

        try {
            ZNPCsPlusHook znpcs = new ZNPCsPlusHook();
            if (znpcs.isAvailable()) {
                npcProviders.add(znpcs);
                logNpcHook("ZNPCsPlus");
            }
        } catch (Throwable ignored) {}

        try {
            FancyNpcsHook fn = new FancyNpcsHook();
            if (fn.isAvailable()) {
                npcProviders.add(fn);
                logNpcHook("FancyNpcs");
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Console text comes from the messages file with %provider% replaced; the English text is used
     * when the key is absent.
     */
    private void logHoloHook(String providerName) {
        String template = plugin.getConfigManager().getConsoleMsg("holo-hooked", "Hologram Provider hooked: %provider%");
        plugin.getLogger().info(template.replace("%provider%", providerName));
    }

    private void logNpcHook(String providerName) {
        String template = plugin.getConfigManager().getConsoleMsg("npc-hooked", "NPC Provider hooked: %provider%");
        plugin.getLogger().info(template.replace("%provider%", providerName));
    }

    public boolean isPapiPresent() {
        return papiPresent;
    }

    // ---- Hologram management ----

    public List<HologramProvider> getHologramProviders() {
        // Returns the live list, so it reflects later calls to registerHooks.
        return hologramProviders;
    }

    public boolean hasHologramProvider() {
        return !hologramProviders.isEmpty();
    }

    /**
     * Returns null when no hologram plugin was detected, which is what hasHologramProvider
     * reports.
     */
    public HologramProvider getPrimaryHologramProvider() {
        return hologramProviders.isEmpty() ? null : hologramProviders.get(0);
    }

    // ---- NPC management ----

    public List<NPCProvider> getNpcProviders() {
        return npcProviders;
    }

    public boolean hasNpcProvider() {
        return !npcProviders.isEmpty();
    }

    /**
     * Returns the first non-empty id in provider order (Citizens, ZNPCsPlus, FancyNpcs). It
     * returns null when no provider reports a targeted NPC or none is registered.
     */
    public String findTargetedNPC(Player player) {
        for (NPCProvider provider : npcProviders) {
            String id = provider.getTargetedNPC(player);
            if (id != null && !id.isEmpty()) {
                return id;
            }
        }
        return null;
    }

    /**
     * Only the first provider that knows the id is tried, and its result is returned as is. A
     * false from it ends the search instead of moving on to the next provider.
     */
    public boolean updateNpcAcrossProviders(String npcId, String playerName, UUID playerUUID, List<String> displayLines) {
        for (NPCProvider provider : npcProviders) {
            if (provider.npcExists(npcId)) {
                return provider.updateNpcSkinAndName(npcId, playerName, playerUUID, displayLines);
            }
        }
        return false;
    }

    public boolean npcExistsAcrossProviders(String npcId) {
        for (NPCProvider provider : npcProviders) {
            if (provider.npcExists(npcId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the update, this skips a provider that knows the id but returns a null location and
     * asks the next one.
     */
    public Location getNpcLocation(String npcId) {
        for (NPCProvider provider : npcProviders) {
            if (provider.npcExists(npcId)) {
                Location loc = provider.getNpcLocation(npcId);
                if (loc != null) return loc;
            }
        }
        return null;
    }
}
