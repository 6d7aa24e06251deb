package me.zenretor.leaderboards.database;

import java.io.File;

import com.zaxxer.hikari.HikariConfig;

import me.zenretor.leaderboards.LLeaderBoardPlugin;

/**
 * SQLite backend: one file, database.db, in the plugin's data folder.
 */
public class SQLiteDatabase extends SQLDatabase {

    public SQLiteDatabase(LLeaderBoardPlugin plugin) {
        super(plugin);
    }

    @Override
    protected HikariConfig createPoolConfig() {
        plugin.getDataFolder().mkdirs();
        HikariConfig config = new HikariConfig();
        config.setPoolName("LLeaderBoard-SQLite");
        config.setJdbcUrl("jdbc:sqlite:" + new File(plugin.getDataFolder(), "database.db").getAbsolutePath());
        // SQLite takes one writer at a time.
        config.setMaximumPoolSize(1);
        return config;
    }
}
