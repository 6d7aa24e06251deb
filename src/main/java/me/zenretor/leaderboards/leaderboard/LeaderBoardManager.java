/*
 * Keeps the loaded leaderboards in a map keyed by lower-cased name and mirrors them to
 * leaderboards.yml through load and save. An update runs off the main thread through FoliaLib. It
 * can first read the placeholder for each online player and store the results in the database,
 * then it fetches the top 100 rows back, caches them on the board and calls refreshDisplays.
 * refreshDisplays renders the board onto its holograms, its linked NPCs (with an optional hologram
 * above each) and its signs. Creating or deleting a board saves the file at once; deleting also
 * removes the board's holograms and queues removal of its database rows.
 */
package me.zenretor.leaderboards.leaderboard;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;
import java.util.logging.Level;

import me.clip.placeholderapi.PlaceholderAPI;
import me.zenretor.leaderboards.LLeaderBoardPlugin;
import me.zenretor.leaderboards.config.ConfigManager;
import me.zenretor.leaderboards.hooks.hologram.HologramProvider;
import me.zenretor.leaderboards.util.ColorUtil;
import me.zenretor.leaderboards.util.NumberUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * LeaderBoardManager manages the lifecycle of the loaded Leaderboards:
 * - Loading/saving from leaderboards.yml
 * - Scanning online players for placeholders asynchronously via FoliaLib
 * - Pulling cached entries from Database
 * - Driving actual modifications to Holograms, NPCs, and Signs
 * - Generating the hologram lines from the configured formats
 */
public class LeaderBoardManager {

    private final LLeaderBoardPlugin plugin;
    /**
     * Keys are lower-cased names, so lookups, create and delete ignore case, while each
     * LeaderBoard keeps its name as first given.
     */
    private final Map<String, LeaderBoard> leaderboards = new ConcurrentHashMap<>();
    private final File lbFile;
    /**
     * Null until load or save runs; save creates an empty configuration if load never did.
     */
    private FileConfiguration lbConfig;
    /**
     * Formats the %last_update% footer token as two-digit day.month.year followed by hour:minute.
     */
    private final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

    public LeaderBoardManager(LLeaderBoardPlugin plugin) {
        this.plugin = plugin;
        this.lbFile = new File(plugin.getDataFolder(), "leaderboards.yml");
    }

    /**
     * Loads leaderboards configurations from leaderboards.yml.
     */
    public void load() {
        // Clearing first makes load a full reload, so boards removed from the file also disappear
        // from memory.
        leaderboards.clear();
        if (!lbFile.exists()) {
            try {
                // Creates the data folder so an empty file can be made on first run; a failure is
                // only logged, and loading continues with an empty config.
                plugin.getDataFolder().mkdirs();
                lbFile.createNewFile();
            } catch (IOException e) {
                // The log text language follows the config's Turkish setting.
                String errMsg = (plugin.getConfigManager().isTurkish() ? "leaderboards.yml olusturulamadi: " : "Failed to create leaderboards.yml: ") + e.getMessage();
                plugin.getLogger().log(Level.SEVERE, errMsg, e);
            }
        }

        lbConfig = YamlConfiguration.loadConfiguration(lbFile);
        if (lbConfig.isConfigurationSection("leaderboards")) {
            // Only direct children of "leaderboards" are read, and each becomes one board. Missing
            // values default to an empty placeholder, DESC order and 60 seconds.
            for (String key : lbConfig.getConfigurationSection("leaderboards").getKeys(false)) {
                String path = "leaderboards." + key;
                String placeholder = lbConfig.getString(path + ".placeholder", "");
                SortOrder sortOrder = SortOrder.fromString(lbConfig.getString(path + ".order", "DESC"));
                int interval = lbConfig.getInt(path + ".update-interval-seconds", 60);

                LeaderBoard lb = new LeaderBoard(key, placeholder, sortOrder, interval);

                // Load linked hologram names
                List<String> holos = lbConfig.getStringList(path + ".holograms");
                for (String h : holos) {
                    lb.addHologram(h);
                }

                // Load linked NPCs
                if (lbConfig.isConfigurationSection(path + ".npcs")) {
                    // NPC keys are rank numbers; keys that don't parse as integers are skipped
                    // silently, and so are empty or missing ids.
                    for (String rankStr : lbConfig.getConfigurationSection(path + ".npcs").getKeys(false)) {
                        try {
                            int rank = Integer.parseInt(rankStr);
                            String npcId = lbConfig.getString(path + ".npcs." + rankStr);
                            if (npcId != null && !npcId.isEmpty()) {
                                lb.linkNpc(rank, npcId);
                            }
                        } catch (NumberFormatException ignored) {}
                    }
                }

                // A later key that differs only in case replaces an earlier one here.
                leaderboards.put(key.toLowerCase(), lb);
            }
        }
    }

    /**
     * Saves current leaderboard configurations to leaderboards.yml.
     */
    public void save() {
        if (lbConfig == null) {
            lbConfig = new YamlConfiguration();
        }
        // Removing the whole section first keeps boards deleted in memory from lingering in the
        // file.
        lbConfig.set("leaderboards", null); // Clean up old entries

        for (LeaderBoard lb : leaderboards.values()) {
            String path = "leaderboards." + lb.getName().toLowerCase();
            lbConfig.set(path + ".placeholder", lb.getPlaceholder());
            lbConfig.set(path + ".order", lb.getSortOrder().name());
            lbConfig.set(path + ".update-interval-seconds", lb.getUpdateIntervalSeconds());
            // Copied into a list, since the set is written out as a YAML list.
            lbConfig.set(path + ".holograms", new ArrayList<>(lb.getHolograms()));

            for (Map.Entry<Integer, String> entry : lb.getLinkedNpcs().entrySet()) {
                lbConfig.set(path + ".npcs." + entry.getKey(), entry.getValue());
            }
        }

        try {
            lbConfig.save(lbFile);
        } catch (IOException e) {
            String errMsg = (plugin.getConfigManager().isTurkish() ? "leaderboards.yml kaydedilemedi: " : "Failed to save leaderboards.yml: ") + e.getMessage();
            plugin.getLogger().log(Level.SEVERE, errMsg, e);
        }
    }

    public Collection<LeaderBoard> getLeaderBoards() {
        return Collections.unmodifiableCollection(leaderboards.values());
    }

    /**
     * A null name returns null; any other name is looked up lower-cased.
     */
    public LeaderBoard getLeaderBoard(String name) {
        if (name == null) {
            return null;
        }
        return leaderboards.get(name.toLowerCase());
    }

    /**
     * Creates a new LeaderBoard and registers it.
     */
    public boolean createLeaderBoard(String name, String placeholder, SortOrder order, int interval) {
        // The duplicate check ignores case: "Kills" is refused when "kills" already exists.
        if (leaderboards.containsKey(name.toLowerCase())) {
            return false;
        }
        LeaderBoard lb = new LeaderBoard(name, placeholder, order, interval);
        leaderboards.put(name.toLowerCase(), lb);
        // Persisted before the first update. That update also scans online players, so the board
        // has data without waiting for a scheduled run.
        save();

        // Trigger a complete synchronization so it's active immediately
        updateLeaderBoard(lb, true);
        return true;
    }

    /**
     * Deletes a LeaderBoard along with its formatted holograms and DB data.
     */
    public boolean deleteLeaderBoard(String name) {
        LeaderBoard lb = leaderboards.remove(name.toLowerCase());
        // An unknown name returns false and deletes nothing.
        if (lb != null) {
            // Delete associated holograms
            HologramProvider holoProvider = plugin.getHookManager().getPrimaryHologramProvider();
            if (holoProvider != null) {
                for (String holoName : lb.getHolograms()) {
                    holoProvider.deleteHologram(holoName);
                }
                // Delete NPC holograms
                for (int rank : lb.getLinkedNpcs().keySet()) {
                    // Uses the same name pattern that refreshDisplays gives the hologram above a
                    // rank's NPC; e.g. board "Kills" at rank 1 gives lb_npc_kills_1.
                    holoProvider.deleteHologram("lb_npc_" + lb.getName().toLowerCase() + "_" + rank);
                }
            }

            save();

            // Purge database data asynchronously via FoliaLib
            plugin.getFoliaLib().getImpl().runAsync(task -> {
                // Passes the name as the caller gave it, not the board's stored name.
                plugin.getDatabaseManager().deleteLeaderBoardData(name);
            });
            return true;
        }
        return false;
    }

    // ===========================================================================================
    // Leaderboard Updates
    // ===========================================================================================

    /**
     * Updates all active leaderboards.
     * @param scanOnlinePlayers If true, force scans placeholders for all online players.
     */
    public void updateAll(boolean scanOnlinePlayers) {
        for (LeaderBoard lb : leaderboards.values()) {
            updateLeaderBoard(lb, scanOnlinePlayers);
        }
    }

    /**
     * Triggers updates for the specified leaderboard.
     * @param lb The leaderboard to update.
     * @param scanOnlinePlayers If true, scan all online players for placeholders first.
     */
    public void updateLeaderBoard(LeaderBoard lb, boolean scanOnlinePlayers) {
        if (lb == null) {
            return;
        }

        // All work below, including the display refresh, runs in the async task, so this method
        // returns before the cache changes.
        plugin.getFoliaLib().getImpl().runAsync(task -> {
            // Without PlaceholderAPI the scan is skipped and only values already stored in the
            // database are ranked.
            if (scanOnlinePlayers && plugin.getHookManager().isPapiPresent()) {
                scanOnlinePlayersForLB(lb);
            }

            // Query the top 100 values
            List<LeaderBoardEntry> top = plugin.getDatabaseManager().getTopEntries(lb.getName(), lb.getSortOrder(), 100);
            // This call also stamps lastUpdated with the current time.
            lb.setTopEntries(top);

            // Refresh holograms, NPCs and signs
            refreshDisplays(lb);
        });
    }

    /**
     * Scans placeholders for online players and stores in the Database.
     */
    private void scanOnlinePlayersForLB(LeaderBoard lb) {
        List<LeaderBoardEntry> batch = new ArrayList<>();
        // Each player's placeholder text is parsed to a number. An error for one player drops only
        // that player, and all results go to the database in a single batch.
        for (Player p : Bukkit.getOnlinePlayers()) {
            try {
                String raw = PlaceholderAPI.setPlaceholders(p, lb.getPlaceholder());
                double val = NumberUtil.parseValue(raw);
                batch.add(new LeaderBoardEntry(p.getUniqueId(), p.getName(), val, raw));
            } catch (Throwable e) {
                // Ignore placeholder failures for individual players
            }
        }
        // Skips the write when nobody is online or every parse failed.
        if (!batch.isEmpty()) {
            plugin.getDatabaseManager().saveBatchPlayerData(lb.getName(), batch);
        }
    }

    /**
     * Formats and updates associated holograms, NPCs and Signs.
     */
    public void refreshDisplays(LeaderBoard lb) {
        ConfigManager cfg = plugin.getConfigManager();
        HologramProvider holoProvider = plugin.getHookManager().getPrimaryHologramProvider();

        // 1. Update Holograms
        if (holoProvider != null && !lb.getHolograms().isEmpty()) {
            // Holograms show only the first 10 ranks, even though up to 100 are cached, and every
            // linked hologram receives the same lines.
            List<String> formattedLines = generateHologramLines(lb, 10);
            for (String holoName : lb.getHolograms()) {
                holoProvider.updateHologram(lb, holoName, formattedLines);
            }
        }

        // 2. Update Linked NPCs
        if (plugin.getHookManager().hasNpcProvider() && !lb.getLinkedNpcs().isEmpty()) {
            for (Map.Entry<Integer, String> entry : lb.getLinkedNpcs().entrySet()) {
                int rank = entry.getKey();
                String npcId = entry.getValue();

                // A rank with no cached entry still updates its NPC, using the configured default
                // skin name, no UUID and a value of "0".
                LeaderBoardEntry lbEntry = lb.getEntryAtRank(rank);
                String playerName = (lbEntry != null) ? lbEntry.getPlayerName() : cfg.getNpcDefaultSkin();
                UUID playerUUID = (lbEntry != null) ? lbEntry.getPlayerUUID() : null;
                String valueStr = (lbEntry != null) ? NumberUtil.format(lbEntry.getValue(), cfg.isFormatNumbers(), cfg.isAbbreviateNumbers()) : "0";

                // Shared by the NPC name and each line of its hologram; e.g. rank 2 held by Steve
                // turns "#%rank% %player_name%" into "#2 Steve".
                UnaryOperator<String> fill = text -> text
                        .replace("%rank%", String.valueOf(rank))
                        .replace("%player_name%", playerName)
                        .replace("%value%", valueStr)
                        .replace("%lb_name%", lb.getName());
                String displayName = fill.apply(cfg.getNpcNameFormat());

                plugin.getHookManager().updateNpcAcrossProviders(npcId, playerName, playerUUID, Collections.singletonList(displayName));

                // Hologram just above the NPC, under the name deleteLeaderBoard removes
                Location npcLoc = holoProvider != null && cfg.isNpcHoloAbove() ? plugin.getHookManager().getNpcLocation(npcId) : null;
                // A hologram is placed only when there is a hologram provider, the config option
                // is on and the NPC has a location; npcLoc is null otherwise.
                if (npcLoc != null) {
                    List<String> holoLines = new ArrayList<>();
                    for (String line : cfg.getNpcHoloFormat()) {
                        holoLines.add(ColorUtil.colorize(fill.apply(line)));
                    }
                    // Clones the location so the NPC's own object is not shifted; the hologram
                    // sits 2.5 blocks above the NPC.
                    holoProvider.createOrUpdateHologram(lb, "lb_npc_" + lb.getName().toLowerCase() + "_" + rank,
                            npcLoc.clone().add(0, 2.5, 0), holoLines.size(), holoLines);
                }
            }
        }

        // 3. Update Linked Signs
        plugin.getSignManager().updateAllSigns(lb.getName());
    }

    /**
     * Builds the lines to show on Holograms.
     */
    public List<String> generateHologramLines(LeaderBoard lb, int topCount) {
        // Output is the header lines, then exactly topCount rank lines, then the footer lines;
        // e.g. 2 header lines, topCount 10 and 1 footer line give 13 lines.
        ConfigManager cfg = plugin.getConfigManager();
        List<String> lines = new ArrayList<>();

        // Header
        for (String h : cfg.getHoloHeader()) {
            lines.add(ColorUtil.colorize(h.replace("%lb_name%", lb.getName())));
        }

        // Entries
        for (int i = 1; i <= topCount; i++) {
            LeaderBoardEntry entry = lb.getEntryAtRank(i);
            // Ranks beyond the cached list use the empty format, which fills in only %rank% and
            // %lb_name%.
            if (entry != null) {
                String valStr = NumberUtil.format(entry.getValue(), cfg.isFormatNumbers(), cfg.isAbbreviateNumbers());
                String formatted = cfg.getHoloLineFormat()
                        .replace("%rank%", String.valueOf(i))
                        .replace("%player_name%", entry.getPlayerName())
                        .replace("%value%", valStr)
                        .replace("%lb_name%", lb.getName());
                lines.add(ColorUtil.colorize(formatted));
            } else {
                String empty = cfg.getHoloEmptyFormat()
                        .replace("%rank%", String.valueOf(i))
                        .replace("%lb_name%", lb.getName());
                lines.add(ColorUtil.colorize(empty));
            }
        }

        // Footer
        String dateStr = dateFormat.format(LocalDateTime.now());
        // The time is taken when the lines are built, so all holograms linked to the board show
        // the same stamp after one refresh.
        for (String f : cfg.getHoloFooter()) {
            lines.add(ColorUtil.colorize(f.replace("%lb_name%", lb.getName()).replace("%last_update%", dateStr)));
        }

        return lines;
    }
}
