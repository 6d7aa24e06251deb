/*
 * Implements DatabaseManager storage over a HikariCP pool whose settings each subclass supplies
 * through createPoolConfig. initialize must run first, because it builds the pool and creates the
 * table. Every other method borrows a connection for one call and returns it through
 * try-with-resources. All writes go through one REPLACE INTO statement keyed on board and player
 * UUID, so saving a player again overwrites that row. SQL errors are logged and swallowed: a
 * failed write does nothing, and a failed read returns whatever rows were collected before the
 * error.
 */
package me.zenretor.leaderboards.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import me.zenretor.leaderboards.LLeaderBoardPlugin;
import me.zenretor.leaderboards.leaderboard.LeaderBoardEntry;
import me.zenretor.leaderboards.leaderboard.SortOrder;

/**
 * The SQL shared by both backends, over a HikariCP pool: one table of per-board player values with
 * one row per board and player. Board names are stored in lower case, so they match whatever
 * their case.
 */
public abstract class SQLDatabase implements DatabaseManager {

    /**
     * REPLACE removes any row with the same primary key (lb_name, player_uuid) and inserts the new
     * one, so the last save wins. Saving Carl with 1 and then with 20 leaves a single row holding
     * 20.
     */
    private static final String UPSERT = "REPLACE INTO lleaderboard_data (lb_name, player_uuid, player_name, value, raw_value) VALUES (?, ?, ?, ?, ?)";

    protected final LLeaderBoardPlugin plugin;
    /**
     * Stays null until initialize runs. The data methods need it set; close checks for null.
     */
    private HikariDataSource dataSource;

    protected SQLDatabase(LLeaderBoardPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The pool settings of the backend.
     */
    protected abstract HikariConfig createPoolConfig();

    @Override
    public void initialize() throws Exception {
        // The pool is built before the table statement runs. A connection or DDL failure therefore
        // throws out of initialize to its caller rather than being logged here.
        dataSource = new HikariDataSource(createPoolConfig());
        try (Connection con = dataSource.getConnection(); Statement st = con.createStatement()) {
            // value is the parsed number that ranking sorts on. raw_value keeps the placeholder
            // text as it was read, colour codes included.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS lleaderboard_data (lb_name VARCHAR(64) NOT NULL, player_uuid VARCHAR(36) NOT NULL, "
                    + "player_name VARCHAR(64), value DOUBLE NOT NULL, raw_value TEXT, PRIMARY KEY (lb_name, player_uuid))");
        }
    }

    @Override
    public void savePlayerData(String leaderBoardName, UUID playerUuid, String playerName, double value, String rawValue) {
        // A single save is sent as a one-entry batch, so it gets the same lower-casing and upsert
        // as a bulk save.
        saveBatchPlayerData(leaderBoardName, List.of(new LeaderBoardEntry(playerUuid, playerName, value, rawValue)));
    }

    @Override
    public void saveBatchPlayerData(String leaderBoardName, List<LeaderBoardEntry> entries) {
        try (Connection con = dataSource.getConnection(); PreparedStatement ps = con.prepareStatement(UPSERT)) {
            for (LeaderBoardEntry entry : entries) {
                // Every write and every WHERE lower-cases the board name, so "Kills" and "KILLS"
                // address the same rows.
                ps.setString(1, leaderBoardName.toLowerCase());
                ps.setString(2, entry.getPlayerUUID().toString());
                ps.setString(3, entry.getPlayerName());
                ps.setDouble(4, entry.getValue());
                ps.setString(5, entry.getRawValue());
                ps.addBatch();
            }
            // All entries go to the server in one executeBatch. An empty list still borrows a
            // connection and runs an empty batch.
            ps.executeBatch();
        } catch (SQLException e) {
            logError(e);
        }
    }

    @Override
    public List<LeaderBoardEntry> getTopEntries(String leaderBoardName, SortOrder order, int limit) {
        List<LeaderBoardEntry> entries = new ArrayList<>();
        // Only the sort direction is spliced into the SQL, and it is one of two literals chosen
        // from the enum. Any order other than ASC, null included, sorts descending. The board name
        // and the limit are bound as parameters.
        String sql = "SELECT player_uuid, player_name, value, raw_value FROM lleaderboard_data WHERE lb_name = ? ORDER BY value "
                + (order == SortOrder.ASC ? "ASC" : "DESC") + " LIMIT ?";
        try (Connection con = dataSource.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, leaderBoardName.toLowerCase());
            ps.setInt(2, limit);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Rows arrive already ranked, so index 0 is rank 1. Columns are read by their
                    // position in the SELECT.
                    entries.add(new LeaderBoardEntry(UUID.fromString(rs.getString(1)), rs.getString(2), rs.getDouble(3), rs.getString(4)));
                }
            }
        } catch (SQLException e) {
            logError(e);
        }
        // After an SQLException the list holds only the rows read so far, often none. Callers
        // cannot tell an error apart from an empty board.
        return entries;
    }

    @Override
    public void deleteLeaderBoardData(String leaderBoardName) {
        // One statement removes every player's row for the board.
        try (Connection con = dataSource.getConnection();
             PreparedStatement ps = con.prepareStatement("DELETE FROM lleaderboard_data WHERE lb_name = ?")) {
            ps.setString(1, leaderBoardName.toLowerCase());
            ps.executeUpdate();
        } catch (SQLException e) {
            logError(e);
        }
    }

    @Override
    public void close() {
        // The guard lets close run even if initialize never ran or failed before the pool existed.
        if (dataSource != null) {
            dataSource.close();
        }
    }

    private void logError(SQLException e) {
        // The message language follows the config at the moment of the error. The exception is
        // passed along so the stack trace is logged too.
        String errMsg = (plugin.getConfigManager().isTurkish() ? "Veritabani hatasi: " : "Database error: ") + e.getMessage();
        plugin.getLogger().log(Level.SEVERE, errMsg, e);
    }
}
