/*
 * Runs the same ranking and deletion checks against the SQLite backend and, with a MYSQL config,
 * against a MariaDB server on 127.0.0.1. rankAndDelete ranks two players through the plugin's own
 * update. It then calls the DatabaseManager directly to check upsert, name case, order and limit.
 * Last, it deletes the board by command and waits for the rows to go.
 */
package me.zenretor.leaderboards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.UUID;

import me.zenretor.leaderboards.database.DatabaseManager;
import me.zenretor.leaderboards.leaderboard.LeaderBoardEntry;
import me.zenretor.leaderboards.leaderboard.SortOrder;

import org.junit.jupiter.api.Test;

class DatabaseTest extends ServerTest {

    private static final String MARIADB = "database:\n  type: MYSQL\n  mysql:\n    host: 127.0.0.1\n    database: test\n"
            + "    username: root\n    password: ''\n";

    private List<String> names(List<LeaderBoardEntry> entries) {
        return entries.stream().map(LeaderBoardEntry::getPlayerName).toList();
    }

    /** Ranks two players through the plug-in, then checks the backend's upserts, order, limit and delete. */
    private void rankAndDelete(String board) {
        run("value Steve %kills% 5", "value Alex %kills% 8", "join Steve 0 64 0", "join Alex 1 64 0",
                "lb create " + board + " %kills% DESC");
        await(() -> top(board).size() == 2);
        assertEquals(List.of("Alex", "Steve"), names(top(board)));

        DatabaseManager db = plugin.getDatabaseManager();
        UUID carl = UUID.randomUUID();
        // A batch saved under the upper-case name lands in the same lower-cased board.
        db.saveBatchPlayerData(board.toUpperCase(), List.of(new LeaderBoardEntry(carl, "Carl", 1, "1")));
        // The same UUID replaces Carl's row, so his value goes from 1 to 20.
        db.savePlayerData(board, carl, "Carl", 20, "§a20");
        // DESC with limit 2 gives Carl 20 and Alex 8; Steve's 5 is cut off.
        assertEquals(List.of("Carl", "Alex"), names(db.getTopEntries(board, SortOrder.DESC, 2)));
        assertEquals("§a20", db.getTopEntries(board, SortOrder.DESC, 1).get(0).getRawValue());
        // ASC under the upper-case name gives 5, 8, 20: Steve, Alex, Carl.
        assertEquals(List.of("Steve", "Alex", "Carl"), names(db.getTopEntries(board.toUpperCase(), SortOrder.ASC, 10)));

        assertEquals(List.of(msg("lb-deleted").replace("%name%", board.toUpperCase())), console("lb delete " + board.toUpperCase()));
        // Row deletion runs asynchronously, so await polls until the board is empty.
        await(() -> db.getTopEntries(board, SortOrder.DESC, 10).isEmpty());
    }

    @Test
    void sqliteKeepsTheValuesInTheDataFolderAcrossARestart() {
        start();
        run("value Steve %kills% 5", "join Steve 0 64 0", "lb create kills %kills% DESC");
        await(() -> top("kills").size() == 1);
        // SQLite keeps its file, database.db, in the plugin's data folder.
        assertTrue(data("database.db").isFile());
        restart();
        // After the restart the row is read straight back from the file, with no update run first.
        assertEquals(List.of("Steve"), names(plugin.getDatabaseManager().getTopEntries("kills", SortOrder.DESC, 10)));
        rankAndDelete("deaths");
    }

    @Test
    void mysqlRanksAndDeletesInTheLocalMariaDb() throws Exception {
        write("config.yml", MARIADB);
        start();
        // A board name unique to each run keeps rows from earlier runs in the shared database out
        // of the counts.
        String board = "t" + System.nanoTime();
        rankAndDelete(board);
        try (Connection con = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "");
             PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM lleaderboard_data WHERE lb_name = ?")) {
            // Raw JDBC checks the stored rows. The name is "t" plus digits, already lower case, so
            // it matches lb_name as stored.
            ps.setString(1, board);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                assertEquals(0, rs.getInt(1));
            }
        }
    }
}
