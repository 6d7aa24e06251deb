/*
 * Tests the hologram subcommands against DecentHolograms. create places a hologram at the player
 * with the title, the ranks, empty ranks and a timestamp, and records it under the board in
 * leaderboards.yml. remove deletes both the hologram and that record. The errors test checks the
 * order in which player, provider, usage and board checks reject a command.
 */
package me.zenretor.leaderboards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import eu.decentsoftware.holograms.api.DHAPI;
import eu.decentsoftware.holograms.api.holograms.Hologram;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class HologramTest extends ServerTest {

    @Test
    void createShowsTheRanksAtThePlayerAndRemoveDeletes() {
        start();
        // Steve stands at x 3, z 4, which is where the hologram must appear.
        run("value Steve %kills% 1500", "value Alex %kills% 20", "join Steve 3 64 4", "join Alex 9 64 9", "op Steve",
                "lb create kills %kills% DESC");
        await(() -> top("kills").size() == 2);

        assertEquals(List.of(msg("hologram-created").replace("%lb%", "kills").replace("%holo%", "top")),
                as("Steve", "lb hologram create kills top 3"));
        Hologram holo = DHAPI.getHologram("top");
        assertEquals(3, holo.getLocation().getX());
        assertEquals(4, holo.getLocation().getZ());
        List<String> lines = holo.getLines();
        // The default formatting shows 1500 as 1,500. Rank 3 has no player and shows the grey
        // empty text.
        assertEquals(List.of("§6§lkills", "§e#1 §fSteve §8» §a1,500", "§e#2 §fAlex §8» §a20", "§7#3 §8Boş"), lines.subList(0, 4));
        // The last line is a timestamp shaped like dd.MM.yyyy HH:mm, so only its shape is matched.
        assertTrue(lines.get(4).matches("§7\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"), lines.get(4));
        assertEquals(List.of("top"), YamlConfiguration.loadConfiguration(data("leaderboards.yml")).getStringList("leaderboards.kills.holograms"));

        assertEquals(List.of(msg("hologram-deleted").replace("%holo%", "top")), as("Steve", "lb holo remove top"));
        assertNull(DHAPI.getHologram("top"));
        // After removal the board's hologram list is empty rather than missing.
        assertEquals(List.of(), YamlConfiguration.loadConfiguration(data("leaderboards.yml")).getStringList("leaderboards.kills.holograms"));
    }

    @Test
    void errors() {
        // In this start the hologram provider is missing, as the assertion below shows. The
        // restart below returns to the default setup.
        start("DecentHolograms");
        run("join Steve 0 64 0", "op Steve");
        // The console is turned away as player-only before the provider is checked.
        assertEquals(List.of(msg("player-only")), console("lb hologram create kills top"));
        assertEquals(List.of(msg("hologram-provider-not-found")), as("Steve", "lb hologram create kills top"));

        restart();
        run("join Steve 0 64 0", "op Steve");
        assertEquals(List.of(msg("usage-hologram")), as("Steve", "lb hologram"));
        assertEquals(List.of(msg("usage-hologram-create")), as("Steve", "lb hologram create kills"));
        assertEquals(List.of(msg("usage-hologram-remove")), as("Steve", "lb hologram remove"));
        // The board is looked up only after the argument-count checks pass.
        assertEquals(List.of(msg("lb-not-found").replace("%name%", "nope")), as("Steve", "lb hologram create nope top"));
    }
}
