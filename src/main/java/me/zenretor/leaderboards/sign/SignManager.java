/*
 * Keeps a table of signs that show one leaderboard rank each, persists it to signs.yml in the
 * plugin data folder, and redraws signs on demand. load fills the in-memory map from the file, and
 * every change through addSign or removeSign rewrites the whole file through save. updateSign
 * looks up the rank's entry, fills the four configured line templates with placeholders, and
 * writes them on the location's scheduler thread. It then hands the entry's UUID and name to
 * SkullUtil for any skull blocks near the sign. The map is concurrent because the redraw tasks
 * read signs while commands may add or remove them.
 */
package me.zenretor.leaderboards.sign;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import me.zenretor.leaderboards.LLeaderBoardPlugin;
import me.zenretor.leaderboards.config.ConfigManager;
import me.zenretor.leaderboards.leaderboard.LeaderBoard;
import me.zenretor.leaderboards.leaderboard.LeaderBoardEntry;
import me.zenretor.leaderboards.util.ColorUtil;
import me.zenretor.leaderboards.util.NumberUtil;
import me.zenretor.leaderboards.util.SkullUtil;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class SignManager {

    private final LLeaderBoardPlugin plugin;
    /**
     * Only lookups built from a Location rely on the key having the form world_x_y_z.
     */
    private final Map<String, LeaderBoardSign> signs = new ConcurrentHashMap<>(); // Key: SignLocKey
    private final File signsFile;
    /**
     * Stays null until load runs; save creates an empty configuration in that case.
     */
    private FileConfiguration signsConfig;

    public SignManager(LLeaderBoardPlugin plugin) {
        this.plugin = plugin;
        this.signsFile = new File(plugin.getDataFolder(), "signs.yml");
    }

    public void load() {
        // Clearing first means a reload drops signs that are no longer in the file instead of
        // merging with them.
        signs.clear();
        if (!signsFile.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                signsFile.createNewFile();
            } catch (IOException e) {
                String errMsg = plugin.getConfigManager().isTurkish() ? "signs.yml olusturulamadi: " : "Failed to create signs.yml: ";
                plugin.getLogger().log(Level.SEVERE, errMsg + e.getMessage(), e);
            }
        }
        signsConfig = YamlConfiguration.loadConfiguration(signsFile);
        if (signsConfig.isConfigurationSection("signs")) {
            // Each child of "signs" becomes one sign, re-keyed by toKey rather than by its YAML
            // key; missing x, y, z or rank fields read as 0.
            for (String key : signsConfig.getConfigurationSection("signs").getKeys(false)) {
                String path = "signs." + key;
                String world = signsConfig.getString(path + ".world");
                int x = signsConfig.getInt(path + ".x");
                int y = signsConfig.getInt(path + ".y");
                int z = signsConfig.getInt(path + ".z");
                String lbName = signsConfig.getString(path + ".lb");
                int rank = signsConfig.getInt(path + ".rank");

                LeaderBoardSign sign = new LeaderBoardSign(world, x, y, z, lbName, rank);
                signs.put(sign.toKey(), sign);
            }
        }
    }

    public void save() {
        if (signsConfig == null) signsConfig = new YamlConfiguration();
        // Removing the whole section first lets a deleted sign disappear from the file, since only
        // the current map is written back.
        signsConfig.set("signs", null); // Eski kayitlari silmek icin oncelikle temizleyelim
        for (LeaderBoardSign sign : signs.values()) {
            String path = "signs." + sign.toKey();
            signsConfig.set(path + ".world", sign.getWorldName());
            signsConfig.set(path + ".x", sign.getX());
            signsConfig.set(path + ".y", sign.getY());
            signsConfig.set(path + ".z", sign.getZ());
            signsConfig.set(path + ".lb", sign.getLbName());
            signsConfig.set(path + ".rank", sign.getRank());
        }
        try {
            signsConfig.save(signsFile);
        } catch (IOException e) {
            String errMsg = plugin.getConfigManager().isTurkish() ? "signs.yml kaydedilemedi: " : "Failed to save signs.yml: ";
            plugin.getLogger().log(Level.SEVERE, errMsg + e.getMessage(), e);
        }
    }

    /**
     * A sign at a position already in the map replaces the old entry, is saved at once and drawn
     * straight away.
     */
    public void addSign(LeaderBoardSign sign) {
        signs.put(sign.toKey(), sign);
        save();
        updateSign(sign);
    }

    public boolean removeSign(Location location) {
        // Builds the key inline as worldName_x_y_z using the literal "world" when the location has
        // none, so a match needs toKey to produce the same string.
        String key = (location.getWorld() != null ? location.getWorld().getName() : "world") + "_" + location.getBlockX() + "_" + location.getBlockY() + "_" + location.getBlockZ();
        LeaderBoardSign removed = signs.remove(key);
        // The file is rewritten only when something was actually removed; the boolean reports
        // that.
        if (removed != null) {
            save();
            return true;
        }
        return false;
    }

    public LeaderBoardSign getSignAt(Location location) {
        String key = (location.getWorld() != null ? location.getWorld().getName() : "world") + "_" + location.getBlockX() + "_" + location.getBlockY() + "_" + location.getBlockZ();
        return signs.get(key);
    }

    public void updateAllSigns(String lbName) {
        for (LeaderBoardSign sign : signs.values()) {
            // Leaderboard names match case-insensitively, so "Kills" refreshes signs stored as
            // "kills".
            if (sign.getLbName().equalsIgnoreCase(lbName)) {
                updateSign(sign);
            }
        }
    }

    public void updateSign(LeaderBoardSign sign) {
        Location loc = sign.getLocation();
        // Signs whose world is not loaded are skipped without scheduling.
        if (loc == null || loc.getWorld() == null) return;
        
        // runAtLocation runs the body on the thread that owns this location, which the block and
        // state access below need.
        plugin.getFoliaLib().getImpl().runAtLocation(loc, (task) -> {
            Block block = loc.getBlock();
            // If the block is no longer a sign, nothing is written and nearby skulls are left
            // alone.
            if (block.getState() instanceof Sign signState) {
                LeaderBoard lb = plugin.getLeaderBoardManager().getLeaderBoard(sign.getLbName());
                if (lb == null) return;
                
                LeaderBoardEntry entry = lb.getEntryAtRank(sign.getRank());
                ConfigManager cfg = plugin.getConfigManager();

                // An empty rank shows "---" and "0" and passes a null UUID, which makes SkullUtil
                // clear the owner of nearby heads.
                String pName = entry != null ? entry.getPlayerName() : "---";
                String valStr = entry != null ? NumberUtil.format(entry.getValue(), cfg.isFormatNumbers(), cfg.isAbbreviateNumbers()) : "0";
                UUID pUUID = (entry != null) ? entry.getPlayerUUID() : null;

                String l1 = replaceSignPlaceholders(cfg.getSignLine1(), lb.getName(), sign.getRank(), pName, valStr);
                String l2 = replaceSignPlaceholders(cfg.getSignLine2(), lb.getName(), sign.getRank(), pName, valStr);
                String l3 = replaceSignPlaceholders(cfg.getSignLine3(), lb.getName(), sign.getRank(), pName, valStr);
                String l4 = replaceSignPlaceholders(cfg.getSignLine4(), lb.getName(), sign.getRank(), pName, valStr);

                try {
                    signState.setLine(0, ColorUtil.colorize(l1));
                    signState.setLine(1, ColorUtil.colorize(l2));
                    signState.setLine(2, ColorUtil.colorize(l3));
                    signState.setLine(3, ColorUtil.colorize(l4));
                    // Forces the write without physics updates; if any line or the update throws,
                    // a plain update is tried and its failure ignored.
                    signState.update(true, false);
                } catch (Throwable t) {
                    // Satirlar yazilamazsa yalnizca duz bir guncelleme dene
                    try {
                        signState.update();
                    } catch (Throwable ignored) {}
                }

                // KAFA GÜNCELLEME
                checkAndUpdateAttachedSkulls(block, pUUID, pName);
            }
        });
    }

    /**
     * Scans a 3x4x3 box, one block below to two above the sign, which is 36 positions including
     * the sign block itself.
     */
    private void checkAndUpdateAttachedSkulls(Block signBlock, UUID playerUUID, String playerName) {
        // Tabela etrafındaki muhtemel kafa bloklarını kontrol et (3x4x3 kutu alanı)
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 2; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    Block rel = signBlock.getRelative(dx, dy, dz);
                    if (isSkull(rel.getType())) {
                        SkullUtil.updateSkullBlock(rel, playerUUID, playerName);
                    }
                }
            }
        }
    }

    private boolean isSkull(Material mat) {
        if (mat == null) return false;
        String name = mat.name();
        // Matches any material whose enum name contains either word, such as PLAYER_HEAD or
        // SKELETON_SKULL, which covers both floor and wall variants.
        return name.contains("SKULL") || name.contains("HEAD");
    }

    private String replaceSignPlaceholders(String text, String lbName, int rank, String playerName, String value) {
        // A missing template line yields a blank line. Placeholders are replaced in order:
        // "#%rank% %player_name%" with rank 3 and name Steve gives "#3 Steve".
        if (text == null) return "";
        return text
                .replace("%lb_name%", lbName)
                .replace("%rank%", String.valueOf(rank))
                .replace("%player_name%", playerName)
                .replace("%value%", value);
    }
}
