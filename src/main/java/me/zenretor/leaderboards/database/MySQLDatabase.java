/*
 * Supplies the MySQL/MariaDB pool settings that SQLDatabase.initialize uses to open its HikariCP
 * pool; all SQL lives in the parent class. Host, port, database, user, password, pool size and
 * timeout are read from the ConfigManager each time the pool config is built.
 */
package me.zenretor.leaderboards.database;

import com.zaxxer.hikari.HikariConfig;

import me.zenretor.leaderboards.LLeaderBoardPlugin;
import me.zenretor.leaderboards.config.ConfigManager;

/**
 * MySQL/MariaDB backend: a connection pool from database.mysql.* in config.yml.
 */
public class MySQLDatabase extends SQLDatabase {

    public MySQLDatabase(LLeaderBoardPlugin plugin) {
        super(plugin);
    }

    @Override
    protected HikariConfig createPoolConfig() {
        ConfigManager cfg = plugin.getConfigManager();
        HikariConfig config = new HikariConfig();
        config.setPoolName("LLeaderBoard-MySQL");
        config.setJdbcUrl("jdbc:mysql://" + cfg.getMysqlHost() + ":" + cfg.getMysqlPort() + "/" + cfg.getMysqlDatabase());
        config.setUsername(cfg.getMysqlUser());
        config.setPassword(cfg.getMysqlPassword());
        config.setMaximumPoolSize(cfg.getMysqlPoolSize());
        // HikariCP reads connectionTimeout in milliseconds, so the config value is taken in that
        // unit.
        config.setConnectionTimeout(cfg.getMysqlTimeout());
        return config;
    }
}
