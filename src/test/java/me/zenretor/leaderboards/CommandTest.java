/*
 * Drives the leaderboard command from the console and from scripted players, comparing replies
 * with the configured messages. It covers permission, help, create, remove, list, update and tab
 * completion. It also checks the side effects each command leaves: the leaderboards.yml contents,
 * holograms, and database rows read back through top or the DatabaseManager.
 */
package me.zenretor.leaderboards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import eu.decentsoftware.holograms.api.DHAPI;
import me.zenretor.leaderboards.leaderboard.SortOrder;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {

    private List<String> complete(String typed) {
        // Splitting with limit -1 keeps a trailing empty argument, so "delete " becomes ["delete",
        // ""] and completes the next argument.
        return plugin.getCommand("leaderboard").tabComplete(server.getConsoleSender(), "lb", typed.split(" ", -1));
    }

    @Test
    void withoutPermissionOnlyNoPermissionAndNoCompletion() {
        start();
        run("join Alex 0 64 0");
        // Without permission, list answers with just the no-permission message, and tab completion
        // offers nothing.
        assertEquals(List.of(msg("no-permission")), as("Alex", "lb list"));
        assertEquals(List.of(), plugin.getCommand("leaderboard").tabComplete(server.getPlayerExact("Alex"), "lb", new String[] {""}));
    }

    @Test
    void helpAndUnknownCommand() {
        start();
        List<String> help = plugin.getConfigManager().getMessageList("help");
        assertFalse(help.isEmpty());
        assertEquals(help, console("lb"));
        // Subcommand matching ignores case, so HELP shows the same help lines as a bare command.
        assertEquals(help, console("/leaderboard HELP"));
        assertEquals(List.of(msg("unknown-command")), console("lb foo"));
    }

    @Test
    void createSavesUpdatesAndReports() {
        start();
        run("value Steve %kills% 12", "join Steve 0 64 0");
        assertEquals(List.of(msg("lb-created").replace("%name%", "kills").replace("%placeholder%", "%kills%")
                .replace("%order%", "DESC").replace("%interval%", "60")), console("lb create kills %kills% desc"));
        // The board is written to leaderboards.yml as soon as it is created.
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(data("leaderboards.yml"));
        assertEquals("%kills%", saved.getString("leaderboards.kills.placeholder"));
        assertEquals(60, saved.getInt("leaderboards.kills.update-interval-seconds"));
        // The first update runs asynchronously and stores Steve's 12.
        await(() -> !top("kills").isEmpty());
        assertEquals(12, top("kills").get(0).getValue());
    }

    @Test
    void createErrors() {
        start();
        assertEquals(List.of(msg("usage-create")), console("lb create kills %kills%"));
        // An order other than ASC or DESC is rejected.
        assertEquals(List.of(msg("invalid-order")), console("lb create kills %kills% UP"));
        // A non-numeric interval gives invalid-number.
        assertEquals(List.of(msg("invalid-number")), console("lb create kills %kills% ASC abc"));
        run("lb create kills %kills% ASC 5");
        // The existence check ignores case, so KILLS clashes with kills; the reply echoes the name
        // as typed. The assertion below shows the existing board keeps its interval of 5.
        assertEquals(List.of(msg("lb-already-exists").replace("%name%", "KILLS")), console("lb create KILLS %x% DESC"));
        assertEquals(5, plugin.getLeaderBoardManager().getLeaderBoard("kills").getUpdateIntervalSeconds());
    }

    @Test
    void deleteRemovesBoardHologramsAndRows() {
        start();
        // The board is created as "Kills" while later commands say "kills", so board lookup
        // ignores case.
        run("value Steve %kills% 3", "join Steve 0.5 64 0.5", "op Steve", "npc 1 0.5 64 4", "lb create Kills %kills% DESC");
        await(() -> !top("kills").isEmpty());
        // Steve creates the hologram "top", and the npc set creates the hologram lb_npc_kills_1
        // above NPC 1.
        run("as Steve lb holo create kills top", "lb npc set kills 1 1");
        assertTrue(DHAPI.getHologram("top") != null && DHAPI.getHologram("lb_npc_kills_1") != null);

        // One remove drops the board, its yaml section, both holograms and its database rows.
        assertEquals(List.of(msg("lb-deleted").replace("%name%", "KILLS")), console("lb remove KILLS"));
        assertNull(plugin.getLeaderBoardManager().getLeaderBoard("kills"));
        assertFalse(YamlConfiguration.loadConfiguration(data("leaderboards.yml")).isSet("leaderboards.kills"));
        assertNull(DHAPI.getHologram("top"));
        assertNull(DHAPI.getHologram("lb_npc_kills_1"));
        // Row deletion is asynchronous, so await polls. Querying with "Kills" finds nothing
        // because names are lower-cased.
        await(() -> plugin.getDatabaseManager().getTopEntries("Kills", SortOrder.DESC, 10).isEmpty());
        // delete acts like remove, and a second attempt reports that the board is not found.
        assertEquals(List.of(msg("lb-not-found").replace("%name%", "kills")), console("lb delete kills"));
    }

    @Test
    void listShowsCountAndBoards() {
        start();
        // With no boards, the header shows count 0 and is followed by the empty-list line.
        assertEquals(List.of(msg("lb-list-header").replace("%count%", "0"), msg("lb-list-empty")), console("lb list"));
        run("lb create kills %kills% ASC 30");
        List<String> lines = console("lb list");
        assertEquals(2, lines.size());
        assertEquals(msg("lb-list-header").replace("%count%", "1"), lines.get(0));
        // A board's line shows its name, placeholder, order, interval with an s suffix, and its
        // hologram and NPC counts.
        for (String part : List.of("kills", "%kills%", "ASC", "30s", "Hologram: §a0", "NPC: §a0")) {
            assertTrue(lines.get(1).contains(part), part);
        }
    }

    @Test
    void updateRefreshesOneOrAll() {
        start();
        run("value Steve %kills% 1", "join Steve 0 64 0", "lb create kills %kills% DESC");
        await(() -> !top("kills").isEmpty());
        run("value Steve %kills% 5");
        // Updating one board re-reads the placeholder, here 5, and echoes the name as typed.
        assertEquals(List.of(msg("lb-updated").replace("%name%", "Kills")), console("lb update Kills"));
        await(() -> top("kills").get(0).getValue() == 5);
        run("value Steve %kills% 6");
        // update with no name refreshes every board.
        assertEquals(List.of(msg("lb-all-updated")), console("lb update"));
        await(() -> top("kills").get(0).getValue() == 6);
        assertEquals(List.of(msg("lb-not-found").replace("%name%", "deaths")), console("lb update deaths"));
    }

    @Test
    void tabCompletionFollowsTheSubcommandTree() {
        start();
        run("lb create kills %k% DESC", "lb create deaths %d% ASC");
        // Prefix matching ignores case: "H" offers help and hologram in that order.
        assertEquals(List.of("help", "hologram"), complete("H"));
        assertEquals(Set.of("kills", "deaths"), Set.copyOf(complete("delete ")));
        assertEquals(List.of("kills"), complete("update k"));
        // holo completes like hologram.
        assertEquals(List.of("create", "remove"), complete("holo "));
        assertEquals(List.of("set", "remove"), complete("npc "));
        assertEquals(List.of("set"), complete("sign s"));
        assertEquals(List.of("deaths"), complete("hologram create d"));
        assertEquals(List.of("kills"), complete("npc set K"));
        assertEquals(List.of("kills"), complete("sign set ki"));
        // The fourth argument offers DESC then ASC. The interval after it gets no suggestions.
        assertEquals(List.of("DESC", "ASC"), complete("create x %x% "));
        assertEquals(List.of(), complete("create x %x% DESC "));
    }
}
