package me.zenretor.leaderboards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import me.zenretor.leaderboards.config.ConfigManager;
import me.zenretor.leaderboards.leaderboard.LeaderBoard;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.junit.jupiter.api.Test;

class StartStopTest extends ServerTest {

    /**
     * Takes the console text for the key with no values filled in, then checks whether any log
     * line contains it.
     */
    private boolean logged(String key) {
        String text = plugin.getConfigManager().getConsoleMsg(key, null);
        return server.getLog().stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void enableLogsWritesFilesHooksAndUpdatesFiveSecondsLater() throws Exception {
        // Written before start, so the board kills exists from enable on without a create command.
        write("leaderboards.yml", "leaderboards:\n  kills:\n    placeholder: '%kills%'\n    order: DESC\n");
        start();
        // Read after start returns, so the elapsed time measured from here is a little shorter
        // than the time since enable.
        long started = System.currentTimeMillis();
        run("value Steve %kills% 7", "join Steve 0 64 0");

        ConfigManager cfg = plugin.getConfigManager();
        for (String file : List.of("config.yml", "messages_tr.yml", "messages_en.yml")) {
            assertTrue(data(file).isFile(), file);
        }
        assertTrue(server.getLog().stream().anyMatch(line -> line.contains(
                cfg.getConsoleMsg("starting", null).replace("%version%", "1.0.0"))));
        // The SQLite set-up, the connection and the PlaceholderAPI hook must each appear in the
        // log.
        assertTrue(logged("db-sqlite-init") && logged("db-connected") && logged("papi-hooked"));
        assertTrue(server.getLog().stream().anyMatch(line -> line.contains(
                cfg.getConsoleMsg("holo-hooked", null).replace("%provider%", "DecentHolograms"))));
        assertTrue(server.getLog().stream().anyMatch(line -> line.contains(
                cfg.getConsoleMsg("npc-hooked", null).replace("%provider%", "Citizens"))));

        await(() -> !top("kills").isEmpty());
        // Checked as 4 s rather than 5 s, to leave a margin for the time spent before started was
        // read.
        assertTrue(System.currentTimeMillis() - started > 4000, "the first update waits 5 s");
        assertEquals(7, top("kills").get(0).getValue());

        // Stopped here to read the disable logs; server is set to null so the @AfterEach stop does
        // not run a second time.
        server.stop();
        assertTrue(logged("disabling") && logged("disabled"));
        server = null;
    }

    @Test
    void scanRepeatsAtTheIntervalRaisedToTenSeconds() throws Exception {
        // Asks for a 3 s scan; the test expects it to be raised to 10 s.
        write("config.yml", "settings:\n  data-scan-interval-seconds: 3\n");
        start();
        long started = System.currentTimeMillis();
        run("value Steve %kills% 1", "join Steve 0 64 0", "lb create kills %kills% DESC");
        LeaderBoard lb = plugin.getLeaderBoardManager().getLeaderBoard("kills");
        // This first update follows the create command.
        await(() -> lb.getLastUpdated() > 0);
        long created = lb.getLastUpdated();
        await(() -> lb.getLastUpdated() > created);
        // after the update 5 s after start
        run("value Steve %kills% 2");
        // Sleeps until 8.5 s after start: a scan every 3 s would have picked up the value 2 by
        // then.
        Thread.sleep(Math.max(0, started + 8500 - System.currentTimeMillis()));
        assertEquals(1, top("kills").get(0).getValue(), "no scan before 10 s");
        // The value 2 shows only once a later scan reads it.
        await(() -> top("kills").get(0).getValue() == 2);
    }

    @Test
    void boardsHologramAndNpcLinksAndSignsSurviveARestart() {
        start();
        // Kills is created with a capital letter, ASC and a 30 s interval. The hologram is named
        // top, NPC 7 is linked at rank 2 and the sign at rank 3.
        run("join Steve 0.5 64 0.5 0 0", "op Steve", "npc 7 0.5 64 6", "block 0 65 2 OAK_SIGN",
                "lb create Kills %kills% ASC 30", "as Steve lb hologram create kills top", "lb npc set kills 2 7",
                "as Steve lb sign set kills 3");
        // Stops the server and starts a new one on the same folder, so only saved state remains.
        restart();

        // Created as Kills and found as KILLS, so board names match without regard to case.
        LeaderBoard lb = plugin.getLeaderBoardManager().getLeaderBoard("KILLS");
        assertEquals("%kills%", lb.getPlaceholder());
        assertEquals("ASC", lb.getSortOrder().name());
        assertEquals(30, lb.getUpdateIntervalSeconds());
        assertEquals(List.of("top"), List.copyOf(lb.getHolograms()));
        // NPC links map a rank to an NPC id held as text.
        assertEquals(Map.of(2, "7"), lb.getLinkedNpcs());
        assertNotNull(plugin.getSignManager().getSignAt(new Location(Bukkit.getWorld("world"), 0, 65, 2)));
        assertEquals(3, plugin.getSignManager().getSignAt(new Location(Bukkit.getWorld("world"), 0, 65, 2)).getRank());
    }
}
