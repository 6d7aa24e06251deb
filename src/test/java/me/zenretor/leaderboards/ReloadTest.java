/*
 * Tests that reload re-reads config, language, boards, signs and hooks from disk and then updates
 * the boards. It also checks the message fallback for an unknown language: messages.yml when it
 * exists, otherwise the Turkish file.
 */
package me.zenretor.leaderboards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.zenretor.leaderboards.util.ColorUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class ReloadTest extends ServerTest {

    private String fromFile(String file, String key) {
        YamlConfiguration messages = YamlConfiguration.loadConfiguration(data(file));
        // The expected reply is rebuilt the same way the plugin shows it: prefix plus message,
        // with & codes turned into §.
        return ColorUtil.colorize(messages.getString("prefix") + messages.getString("messages." + key));
    }

    @Test
    void reloadReadsConfigLanguageBoardsSignsAndHooksThenUpdates() throws Exception {
        start();
        run("value Steve %deaths% 4", "join Steve 0 64 0");
        // These files change on disk only, so nothing takes effect until the reload below.
        write("config.yml", "settings:\n  language: en\n");
        write("leaderboards.yml", "leaderboards:\n  deaths:\n    placeholder: '%deaths%'\n");
        write("signs.yml", "signs:\n  world_0_65_2:\n    world: world\n    x: 0\n    y: 65\n    z: 2\n    lb: deaths\n    rank: 1\n");
        // PlaceholderAPI log lines are counted before the reload. A higher count afterwards shows
        // the hooks were registered again.
        long hooked = server.getLog().stream().filter(line -> line.contains("PlaceholderAPI")).count();

        assertEquals(List.of(fromFile("messages_en.yml", "reload-success")), console("lb reload"));
        assertNotNull(plugin.getSignManager().getSignAt(new Location(Bukkit.getWorld("world"), 0, 65, 2)));
        assertTrue(server.getLog().stream().filter(line -> line.contains("PlaceholderAPI")).count() > hooked);
        // The reload starts an update, so Steve's deaths value appears on the new board.
        await(() -> top("deaths").size() == 1);
    }

    @Test
    void anUnknownLanguageFallsBackToMessagesYmlElseTheTurkishFile() throws Exception {
        // With language de and no messages.yml yet, replies come from the Turkish file.
        write("config.yml", "settings:\n  language: de\n");
        start();
        assertEquals(List.of(fromFile("messages_tr.yml", "unknown-command")), console("lb foo"));
        // Once messages.yml exists, a reload uses it. Its empty prefix leaves only the message
        // text.
        write("messages.yml", "prefix: ''\nmessages:\n  unknown-command: '&cunbekannt'\n");
        run("lb reload");
        assertEquals(List.of("§cunbekannt"), console("lb foo"));
    }
}
