/*
 * Starts the leaderboard plugin on Bukkit or Folia by building its components in a fixed order:
 * scheduler wrapper, configuration, database, hooks, the sign and leaderboard managers, the
 * command, listeners, metrics, a repeating async scan, and a single full update delayed five
 * seconds. Other classes reach each component through this class's getters or the static instance,
 * so anything built later can rely on what was built before it. onDisable runs the reverse: it
 * cancels the timer, saves leaderboards and signs, then closes the database. Each of those steps
 * is null-guarded because enabling may have stopped partway.
 */
package me.zenretor.leaderboards;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import com.tcoded.folialib.FoliaLib;
import com.tcoded.folialib.wrapper.task.WrappedTask;

import me.zenretor.leaderboards.command.LeaderBoardCommand;
import me.zenretor.leaderboards.config.ConfigManager;
import me.zenretor.leaderboards.database.DatabaseManager;
import me.zenretor.leaderboards.database.MySQLDatabase;
import me.zenretor.leaderboards.database.SQLiteDatabase;
import me.zenretor.leaderboards.hooks.HookManager;
import me.zenretor.leaderboards.leaderboard.LeaderBoardManager;
import me.zenretor.leaderboards.listeners.PlayerListener;
import me.zenretor.leaderboards.listeners.SignListener;
import me.zenretor.leaderboards.sign.SignManager;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;
import org.bstats.charts.SingleLineChart;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin bootstrap class for L-LeaderBoard.
 * Handles initialization, component loading, and scheduled background loops.
 */
public class LLeaderBoardPlugin extends JavaPlugin {

    /**
     * Assigned first thing in onEnable, so getInstance returns null before enable and this plugin
     * for every component built after.
     */
    private static LLeaderBoardPlugin instance;
    private FoliaLib foliaLib;
    
    private ConfigManager configManager;
    private DatabaseManager databaseManager;
    private HookManager hookManager;
    private SignManager signManager;
    private LeaderBoardManager leaderBoardManager;
    private Metrics metrics;
    
    /**
     * Only the repeating scan is kept so onDisable can cancel it; the one-shot startup update is
     * never stored.
     */
    private WrappedTask backgroundScanTask;

    @Override
    public void onEnable() {
        instance = this;
        long startTime = System.currentTimeMillis();

        // 1. Initialize FoliaLib wrapper to adapt scheduling across Bukkit and Folia
        foliaLib = new FoliaLib(this);

        // 2. Initialize configuration manager
        configManager = new ConfigManager(this);

        // Log startup banner
        String startingMsg = configManager.getConsoleMsg("starting", "   Starting L-LeaderBoard v%version%...")
                .replace("%version%", getDescription().getVersion());
        String subBanner = configManager.getConsoleMsg("sub-banner", "   Folia & Multi-Version (1.16.5 - 1.21.x)");
        
        getLogger().info("=========================================");
        getLogger().info(startingMsg);
        getLogger().info(subBanner);
        getLogger().info("=========================================");

        // 3. Initialize Database (MySQL or SQLite)
        setupDatabase();

        // 4. Initialize & Register Compatibility Hooks
        hookManager = new HookManager(this);
        // Hooks are registered before SignManager and LeaderBoardManager are constructed and
        // loaded, so they already exist during those loads.
        hookManager.registerHooks();

        // 5. Initialize Managers
        signManager = new SignManager(this);
        signManager.load();

        leaderBoardManager = new LeaderBoardManager(this);
        leaderBoardManager.load();

        // 6. Register Commands
        LeaderBoardCommand cmd = new LeaderBoardCommand(this);
        // Bukkit returns null for a command not declared in the plugin description, so
        // registration is skipped rather than throwing.
        if (getCommand("leaderboard") != null) {
            getCommand("leaderboard").setExecutor(cmd);
            getCommand("leaderboard").setTabCompleter(cmd);
        }

        // 7. Register Listeners
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new SignListener(this), this);

        // 8. Initialize bStats Metrics
        setupMetrics();

        // 9. Start Background scanning tasks scheduled with FoliaLib
        startBackgroundTasks();

        // Run an initial full leaderboard update
        foliaLib.getImpl().runLaterAsync(() -> leaderBoardManager.updateAll(true), 5L, TimeUnit.SECONDS);

        // Calculate loading time
        long loadTime = System.currentTimeMillis() - startTime;
        // Measures only the synchronous part of enabling; the delayed startup update runs
        // afterwards and is not counted.
        String loadedMsg = configManager.getConsoleMsg("loaded", "L-LeaderBoard loaded successfully! (%ms% ms)")
                .replace("%ms%", String.valueOf(loadTime));
        
        getLogger().info(loadedMsg);
    }

    @Override
    public void onDisable() {
        // configManager may still be null if onEnable threw before creating it, so the built-in
        // default text is used instead.
        String disablingMsg = (configManager != null) 
                ? configManager.getConsoleMsg("disabling", "Shutting down L-LeaderBoard...")
                : "Shutting down L-LeaderBoard...";
        getLogger().info(disablingMsg);

        // Stop scheduled tasks
        if (backgroundScanTask != null) {
            // Cancelled before saving and closing so no new scan starts while data is written and
            // the database shut.
            backgroundScanTask.cancel();
        }

        // Save data
        if (leaderBoardManager != null) {
            // Both managers save while the database is still open; it is closed only after this
            // step.
            leaderBoardManager.save();
        }
        if (signManager != null) {
            signManager.save();
        }

        // Close database connection
        if (databaseManager != null) {
            databaseManager.close();
        }

        String disabledMsg = (configManager != null)
                ? configManager.getConsoleMsg("disabled", "L-LeaderBoard disabled successfully.")
                : "L-LeaderBoard disabled successfully.";
        getLogger().info(disabledMsg);
    }

    /**
     * Initializes database connections based on configs.
     */
    private void setupDatabase() {
        String type = configManager.getDbType();
        // Any other value, including null, selects SQLite: "mysql" or "MySQL" gives MySQL, while
        // "sqlite" or a typo gives SQLite.
        if ("MYSQL".equalsIgnoreCase(type)) {
            getLogger().info(configManager.getConsoleMsg("db-mysql-init", "Database: MySQL selected, creating connection pool..."));
            databaseManager = new MySQLDatabase(this);
        } else {
            getLogger().info(configManager.getConsoleMsg("db-sqlite-init", "Database: SQLite selected."));
            databaseManager = new SQLiteDatabase(this);
        }

        // A failure is logged at SEVERE with its stack trace, and onEnable carries on with
        // databaseManager set but not initialized.
        try {
            databaseManager.initialize();
            getLogger().info(configManager.getConsoleMsg("db-connected", "Database connection established successfully."));
        } catch (Exception e) {
            String errorMsg = configManager.getConsoleMsg("db-error", "Critical error while initializing database: %error%")
                    .replace("%error%", String.valueOf(e.getMessage()));
            getLogger().log(Level.SEVERE, errorMsg, e);
        }
    }

    /**
     * Initializes bStats metrics charts.
     */
    private void setupMetrics() {
        // Metrics failures are ignored so they never block startup.
        try {
            int pluginId = 0; // bStats plugin ID placeholder
            metrics = new Metrics(this, pluginId);

            // Custom charts
            metrics.addCustomChart(new SimplePie("database_type", () -> configManager.getDbType()));
            // These suppliers are evaluated whenever metrics are collected, so they report the
            // current config values rather than the values at startup.
            metrics.addCustomChart(new SimplePie("language", () -> configManager.getLanguage()));
            // Samples the live board count on each collection and yields 0 if the manager is
            // absent.
            metrics.addCustomChart(new SingleLineChart("leaderboards_count", () -> 
                    leaderBoardManager != null ? leaderBoardManager.getLeaderBoards().size() : 0));
        } catch (Throwable e) {
        }
    }

    /**
     * Starts periodic leaderboard scanning.
     */
    private void startBackgroundTasks() {
        // Run background updates at a fixed configuration interval
        int scanInterval = configManager.getDataScanIntervalSeconds();
        // Values below 10 are raised: a configured 5 becomes 10, while 30 stays 30.
        if (scanInterval < 10) scanInterval = 10; // min guard

        // The initial delay equals the period, so with 60 the first scan runs 60 seconds after
        // enable. The five-second startup update covers that gap. Each run executes off the main
        // thread.
        backgroundScanTask = foliaLib.getImpl().runTimerAsync(() -> {
            if (leaderBoardManager != null) {
                leaderBoardManager.updateAll(true);
            }
        }, scanInterval, scanInterval, TimeUnit.SECONDS);
    }

    // --- Getters ---
    public static LLeaderBoardPlugin getInstance() {
        // Static, so it stays null until onEnable has run.
        return instance;
    }

    public FoliaLib getFoliaLib() {
        return foliaLib;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public HookManager getHookManager() {
        return hookManager;
    }

    public SignManager getSignManager() {
        return signManager;
    }

    public LeaderBoardManager getLeaderBoardManager() {
        return leaderBoardManager;
    }

    public Metrics getMetrics() {
        return metrics;
    }
}
