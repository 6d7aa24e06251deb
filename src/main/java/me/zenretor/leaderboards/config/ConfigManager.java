/*
 * Reads the plugin's config.yml and a per-language messages file into fields, then serves them
 * through getters and through message lookups that translate color codes. The constructor runs
 * load once, so every getter has a value as soon as the object exists. Calling load again re-reads
 * both files and overwrites every field, which is how a reload takes effect. Message lookups read
 * the messages configuration chosen by the last load; the other getters return plain values cached
 * from config.yml at that time.
 */
package me.zenretor.leaderboards.config;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import me.zenretor.leaderboards.LLeaderBoardPlugin;
import me.zenretor.leaderboards.util.ColorUtil;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {
    private final LLeaderBoardPlugin plugin;
    /**
     * Both configurations are replaced on each load; messages also gets the bundled language
     * resource as defaults when one is found.
     */
    private FileConfiguration config;
    private FileConfiguration messages;
    private File messagesFile;
    /**
     * Stored lowercased, so "EN" in config becomes "en" and selects messages_en.yml.
     */
    private String language;
    /**
     * Already colorized; getMessage prepends it to each message it finds.
     */
    private String prefix;

    // Config fields
    private String dbType;
    private String mysqlHost;
    private int mysqlPort;
    private String mysqlDatabase;
    private String mysqlUser;
    private String mysqlPassword;
    private int mysqlPoolSize;
    private int mysqlTimeout;

    private int dataScanIntervalSeconds;
    private boolean formatNumbers;
    private boolean abbreviateNumbers;

    private List<String> holoHeader;
    private String holoLineFormat;
    private String holoEmptyFormat;
    private List<String> holoFooter;

    private String signLine1;
    private String signLine2;
    private String signLine3;
    private String signLine4;

    private String npcNameFormat;
    private String npcDefaultSkin;
    private boolean npcHoloAbove;
    private List<String> npcHoloFormat;

    public ConfigManager(LLeaderBoardPlugin plugin) {
        this.plugin = plugin;
        this.load();
    }

    /**
     * Order matters here. The config must be loaded before the language is read, and the language
     * files must be written to the data folder before the existence check, otherwise a fresh
     * install would drop to the fallbacks.
     */
    public void load() {
        // Load config.yml
        plugin.saveDefaultConfig();
        // reloadConfig discards the cached copy, so a second load picks up edits made on disk.
        plugin.reloadConfig();
        config = plugin.getConfig();

        // Determine language
        language = config.getString("settings.language", "tr").toLowerCase();

        // Save default language files if missing
        this.saveDefaultLanguageFile("messages_tr.yml");
        this.saveDefaultLanguageFile("messages_en.yml");

        // Select messages file
        String fileName = "messages_" + language + ".yml";
        messagesFile = new File(plugin.getDataFolder(), fileName);
        // Example: language "de" with no messages_de.yml uses messages.yml when present, else
        // messages_tr.yml, which saveDefaultLanguageFile has just written if the jar contains it.
        if (!messagesFile.exists()) {
            // Fall back to messages.yml if it exists, else the Turkish file
            if (new File(plugin.getDataFolder(), "messages.yml").exists()) {
                messagesFile = new File(plugin.getDataFolder(), "messages.yml");
            } else {
                messagesFile = new File(plugin.getDataFolder(), "messages_tr.yml");
            }
        }

        messages = YamlConfiguration.loadConfiguration(messagesFile);
        
        // Load defaults from resources to prevent missing keys
        InputStream defStream = plugin.getResource(fileName);
        if (defStream == null) {
            defStream = plugin.getResource("messages_tr.yml");
        }
        if (defStream != null) {
            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defStream, StandardCharsets.UTF_8));
            messages.setDefaults(defConfig);
        }

        prefix = ColorUtil.colorize(messages.getString("prefix", "&6&lL-LB &8» &7"));

        // DB Settings
        dbType = config.getString("database.type", "SQLITE").toUpperCase();
        mysqlHost = config.getString("database.mysql.host", "localhost");
        mysqlPort = config.getInt("database.mysql.port", 3306);
        mysqlDatabase = config.getString("database.mysql.database", "leaderboard");
        mysqlUser = config.getString("database.mysql.username", "root");
        mysqlPassword = config.getString("database.mysql.password", "");
        mysqlPoolSize = config.getInt("database.mysql.pool-size", 10);
        mysqlTimeout = config.getInt("database.mysql.connection-timeout", 5000);

        // General Settings
        dataScanIntervalSeconds = config.getInt("settings.data-scan-interval-seconds", 120);
        formatNumbers = config.getBoolean("settings.format-numbers", true);
        abbreviateNumbers = config.getBoolean("settings.abbreviate-large-numbers", false);

        // Hologram Templates
        holoHeader = config.getStringList("hologram-template.header");
        holoLineFormat = config.getString("hologram-template.line-format", "&e#%rank% &f%player_name% &8» &a%value%");
        holoEmptyFormat = config.getString("hologram-template.empty-format", "&7#%rank% &8Boş");
        holoFooter = config.getStringList("hologram-template.footer");

        // Sign Templates
        signLine1 = config.getString("sign-template.line-1", "&1[%lb_name%]");
        signLine2 = config.getString("sign-template.line-2", "&6#%rank% &0%player_name%");
        signLine3 = config.getString("sign-template.line-3", "&a%value%");
        signLine4 = config.getString("sign-template.line-4", "&8&m--------");

        // NPC Settings
        npcNameFormat = config.getString("npc-settings.name-format", "&e#%rank% &f%player_name%");
        npcDefaultSkin = config.getString("npc-settings.default-skin", "Steve");
        npcHoloAbove = config.getBoolean("npc-settings.hologram-above-npc", true);
        npcHoloFormat = config.getStringList("npc-settings.hologram-format");
        // Only the NPC hologram format gets a two-line fallback when the list is absent or empty,
        // so after load this list is never empty.
        if (npcHoloFormat == null || npcHoloFormat.isEmpty()) {
            npcHoloFormat = new ArrayList<String>();
            npcHoloFormat.add("&e#%rank% &f%player_name%");
            npcHoloFormat.add("&a%value%");
        }
    }

    /**
     * Copies a bundled resource into the data folder only when no file of that name exists, so
     * edited files are not overwritten. Any failure, such as the resource being absent from the
     * jar, is swallowed and the file simply stays missing.
     */
    private void saveDefaultLanguageFile(String resourcePath) {
        File file = new File(plugin.getDataFolder(), resourcePath);
        if (!file.exists()) {
            try {
                plugin.saveResource(resourcePath, false);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Returns the prefix plus the colorized text of messages.<key>. A missing key returns a
     * bilingual red notice naming the key, without the prefix.
     */
    public String getMessage(String key) {
        String msg = messages.getString("messages." + key);
        if (msg == null) {
            return ColorUtil.colorize("&cMesaj bulunamadı / Message not found: " + key);
        }
        return prefix + ColorUtil.colorize(msg);
    }

    /**
     * Like getMessage but without the prefix, and it returns an empty string when the key is
     * missing.
     */
    public String getRawMessage(String key) {
        String msg = messages.getString("messages." + key);
        return msg != null ? ColorUtil.colorize(msg) : "";
    }

    /**
     * Builds a new colorized list; a missing key gives an empty list.
     */
    public List<String> getMessageList(String key) {
        List<String> list = messages.getStringList("messages." + key);
        List<String> formatted = new ArrayList<String>();
        for (String s : list) {
            formatted.add(ColorUtil.colorize(s));
        }
        return formatted;
    }

    /**
     * Reads from the console section and returns the text uncolored, using the caller's fallback
     * when the key is absent.
     */
    public String getConsoleMsg(String key, String fallback) {
        String msg = messages.getString("console." + key);
        return msg != null ? msg : fallback;
    }

    /**
     * Compares the configured language, so it is true only for "tr" and not when a missing
     * language file caused a fallback to the Turkish file.
     */
    public boolean isTurkish() {
        return "tr".equalsIgnoreCase(language);
    }

    public String getLanguage() { return language; }
    public String getPrefix() { return prefix; }

    public String getDbType() { return dbType; }
    public String getMysqlHost() { return mysqlHost; }
    public int getMysqlPort() { return mysqlPort; }
    public String getMysqlDatabase() { return mysqlDatabase; }
    public String getMysqlUser() { return mysqlUser; }
    public String getMysqlPassword() { return mysqlPassword; }
    public int getMysqlPoolSize() { return mysqlPoolSize; }
    public int getMysqlTimeout() { return mysqlTimeout; }

    public int getDataScanIntervalSeconds() { return dataScanIntervalSeconds; }
    public boolean isFormatNumbers() { return formatNumbers; }
    public boolean isAbbreviateNumbers() { return abbreviateNumbers; }

    public List<String> getHoloHeader() { return holoHeader; }
    public String getHoloLineFormat() { return holoLineFormat; }
    public String getHoloEmptyFormat() { return holoEmptyFormat; }
    public List<String> getHoloFooter() { return holoFooter; }

    public String getSignLine1() { return signLine1; }
    public String getSignLine2() { return signLine2; }
    public String getSignLine3() { return signLine3; }
    public String getSignLine4() { return signLine4; }

    public String getNpcNameFormat() { return npcNameFormat; }
    public String getNpcDefaultSkin() { return npcDefaultSkin; }
    public boolean isNpcHoloAbove() { return npcHoloAbove; }
    public List<String> getNpcHoloFormat() { return npcHoloFormat; }
}
