package me.zenretor.leaderboards.database;

import java.util.List;
import java.util.UUID;

import me.zenretor.leaderboards.leaderboard.LeaderBoardEntry;
import me.zenretor.leaderboards.leaderboard.SortOrder;

/**
 * Common interface for the database backends.
 */
public interface DatabaseManager {
    /**
     * Initializes the database connection.
     * @throws Exception if database initialization fails
     */
    void initialize() throws Exception;

    /**
     * Saves or updates a specific player's metric value in the leaderboard.
     */
    void savePlayerData(String leaderBoardName, UUID playerUuid, String playerName, double value, String rawValue);

    /**
     * Saves or updates multiple players' data in a single batch.
     */
    void saveBatchPlayerData(String leaderBoardName, List<LeaderBoardEntry> entries);

    /**
     * Retrieves top-sorted leaderboard entries.
     * @param limit maximum number of entries to fetch
     */
    List<LeaderBoardEntry> getTopEntries(String leaderBoardName, SortOrder order, int limit);

    /**
     * Deletes all entries for a specific leaderboard.
     */
    void deleteLeaderBoardData(String leaderBoardName);

    /**
     * Closes the database connections.
     */
    void close();
}
