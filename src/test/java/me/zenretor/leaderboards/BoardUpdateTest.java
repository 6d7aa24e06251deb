/*
 * Tests that placeholder text is parsed to numbers, stored and ranked in each board's order, and
 * then rendered as hologram lines. Each test starts the server and scripts player values and joins
 * with run. It then creates boards and waits for the asynchronous update before asserting.
 */
package me.zenretor.leaderboards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.zenretor.leaderboards.leaderboard.LeaderBoardEntry;

import org.junit.jupiter.api.Test;

class BoardUpdateTest extends ServerTest {

    /**
     * The three raw forms are a colour-code prefix, trailing words and a thousands comma. They
     * parse to 1500, 20 and 1000.
     */
    private void threePlayers() {
        run("value Steve %kills% §a1500", "value Alex %kills% 20 kills", "value Notch %kills% 1,000",
                "join Steve 0 64 0", "join Alex 1 64 0", "join Notch 2 64 0");
    }

    private List<String> names(String board) {
        return top(board).stream().map(LeaderBoardEntry::getPlayerName).toList();
    }

    @Test
    void valuesAreParsedStoredAndRankedInTheBoardsOrder() {
        start();
        threePlayers();
        run("lb create most %kills% DESC", "lb create least %kills% ASC");
        // Board updates run asynchronously, so await polls until both boards hold all three rows.
        await(() -> top("most").size() == 3 && top("least").size() == 3);
        // DESC over 1500, 1000 and 20 gives Steve, Notch, Alex; the ASC board gives the reverse.
        assertEquals(List.of("Steve", "Notch", "Alex"), names("most"));
        assertEquals(List.of("Alex", "Notch", "Steve"), names("least"));
        assertEquals(1500, top("most").get(0).getValue());
        // The raw text keeps its colour code, while value holds only the parsed number.
        assertEquals("§a1500", top("most").get(0).getRawValue());
    }

    @Test
    void hologramLinesRankTheEntriesThenTheEmptyRanks() {
        start();
        run("value Steve %kills% 5", "value Alex %kills% 9", "join Steve 0 64 0", "join Alex 1 64 0", "lb create kills %kills% DESC");
        await(() -> top("kills").size() == 2);
        // Four ranks are requested with only two players ranked.
        List<String> lines = plugin.getLeaderBoardManager().generateHologramLines(plugin.getLeaderBoardManager().getLeaderBoard("kills"), 4);
        // The title comes first, then ranks 1 and 2 filled in order. Ranks 3 and 4 show the grey
        // empty-rank text from the default Turkish messages.
        assertEquals(List.of("§6§lkills", "§e#1 §fAlex §8» §a9", "§e#2 §fSteve §8» §a5", "§7#3 §8Boş", "§7#4 §8Boş"), lines.subList(0, 5));
        // Six lines in all: the title, four ranks and one trailing line after them.
        assertEquals(6, lines.size());
    }

    @Test
    void valuesAreFormattedPerTheSettings() throws Exception {
        // Plain thousands formatting is off and abbreviation is on.
        write("config.yml", "settings:\n  format-numbers: false\n  abbreviate-large-numbers: true\n");
        start();
        threePlayers();
        run("lb create kills %kills% DESC");
        await(() -> top("kills").size() == 3);
        List<String> lines = plugin.getLeaderBoardManager().generateHologramLines(plugin.getLeaderBoardManager().getLeaderBoard("kills"), 3);
        // Rank 1's 1500 is abbreviated to 1.5K. Rank 3, Alex's 20, is shown unchanged.
        assertTrue(lines.get(1).endsWith("§a1.5K"), lines.get(1));
        assertTrue(lines.get(3).endsWith("§a20"), lines.get(3));
    }
}
