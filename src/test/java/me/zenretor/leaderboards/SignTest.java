package me.zenretor.leaderboards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import me.zenretor.leaderboards.sign.SignManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Sign;
import org.bukkit.block.Skull;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class SignTest extends ServerTest {

    /**
     * Steve stands in block 0,64,0 with yaw 0 and pitch 0, so he looks along +z towards the sign
     * that linkedSign places at 0 65 2.
     */
    private static final String AIMING = "join Steve 0.5 64 0.5 0 0";

    private Sign sign() {
        // Takes a new block state on each call, so each read sees the sign as it is now rather
        // than an earlier snapshot.
        return (Sign) Bukkit.getWorld("world").getBlockAt(0, 65, 2).getState();
    }

    private String headOwner(int x, int y, int z) {
        return ((Skull) Bukkit.getWorld("world").getBlockAt(x, y, z).getState()).getOwningPlayer().getName();
    }

    private YamlConfiguration signsFile() {
        // Reads signs.yml from disk on each call, so assertions see what the plug-in last saved.
        return YamlConfiguration.loadConfiguration(data("signs.yml"));
    }

    private void linkedSign() {
        // Steve's %kills% is set to 1234 before the board exists. A wall sign goes at 0 65 2, a
        // head on top of it and a wall head beside it, then kills is created in descending order.
        run("value Steve %kills% 1234", AIMING, "op Steve", "block 0 65 2 OAK_WALL_SIGN", "block 0 66 2 PLAYER_HEAD",
                "block 1 65 2 PLAYER_WALL_HEAD", "lb create kills %kills% DESC");
        // Linking waits until the board has an entry, so there is a rank 1 to show.
        await(() -> !top("kills").isEmpty());
        assertEquals(List.of(msg("sign-linked").replace("%lb%", "kills").replace("%rank%", "1")), as("Steve", "lb sign set kills 1"));
        await(() -> "§1[kills]".equals(sign().getLine(0)));
    }

    @Test
    void setWritesTheTemplateAndTheHeadsThenRemoveUnlinks() {
        start();
        linkedSign();
        // Expected lines: the title, the rank with the player, the value grouped as 1,234, and a
        // struck-through divider.
        assertEquals(List.of("§1[kills]", "§6#1 §0Steve", "§a1,234", "§8§m--------"),
                List.of(sign().getLine(0), sign().getLine(1), sign().getLine(2), sign().getLine(3)));
        // The head above the sign and the wall head beside it both show the rank-1 player.
        assertEquals("Steve", headOwner(0, 66, 2));
        assertEquals("Steve", headOwner(1, 65, 2));
        // The key joins the world name and the block coordinates with underscores.
        assertEquals("kills", signsFile().getString("signs.world_0_65_2.lb"));
        assertEquals(1, signsFile().getInt("signs.world_0_65_2.rank"));

        assertEquals(List.of(msg("sign-unlinked")), as("Steve", "lb sign remove"));
        assertFalse(signsFile().isSet("signs.world_0_65_2"));
        // A second remove on the same sign finds no link.
        assertEquals(List.of(msg("sign-not-linked")), as("Steve", "lb sign remove"));
    }

    @Test
    void errors() {
        start();
        // The only sign here is at z 7, and nothing is linked.
        run(AIMING, "op Steve", "lb create kills %kills% DESC", "block 0 65 7 OAK_SIGN");
        // The console gets player-only even with valid arguments.
        assertEquals(List.of(msg("player-only")), console("lb sign set kills 1"));
        assertEquals(List.of(msg("usage-sign")), as("Steve", "lb sign"));
        // A missing rank gives the set usage; a rank that does not parse gives invalid-number.
        assertEquals(List.of(msg("usage-sign-set")), as("Steve", "lb sign set kills"));
        assertEquals(List.of(msg("invalid-number")), as("Steve", "lb sign set kills one"));
        assertEquals(List.of(msg("lb-not-found").replace("%name%", "nope")), as("Steve", "lb sign set nope 1"));
        // the sign is more than 5 blocks away, then a stone is in front of it
        assertEquals(List.of(msg("sign-target-not-found")), as("Steve", "lb sign set kills 1"));
        // The stone at z 3 stands between Steve and every block further along +z.
        run("block 0 65 3 STONE");
        assertEquals(List.of(msg("sign-target-not-found")), as("Steve", "lb sign set kills 1"));
        // Remove also needs a sign in view, so it fails the same way.
        assertEquals(List.of(msg("sign-target-not-found")), as("Steve", "lb sign remove"));
    }

    @Test
    void breakingALinkedSignUnlinksIt() {
        start();
        linkedSign();
        assertEquals(List.of(msg("sign-unlinked")), said("Steve", "break Steve 0 65 2"));
        assertNull(plugin.getSignManager().getSignAt(new Location(Bukkit.getWorld("world"), 0, 65, 2)));
        assertFalse(signsFile().isSet("signs.world_0_65_2"));
        // Breaking the head above the sign, which is not a linked sign, sends nothing.
        assertEquals(List.of(), said("Steve", "break Steve 0 66 2"));
    }

    @Test
    void signsMatchByBlockWithWorldFallingBackToWorld() {
        start();
        linkedSign();
        SignManager signs = plugin.getSignManager();
        // Any point inside block 0,65,2 matches: 0.9, 65.99 and 2.01 floor to 0, 65 and 2.
        assertNotNull(signs.getSignAt(new Location(Bukkit.getWorld("world"), 0.9, 65.99, 2.01)));
        // A location with no world still finds the sign in world.
        assertNotNull(signs.getSignAt(new Location(null, 0.2, 65.5, 2.5)));
        assertNull(signs.getSignAt(new Location(Bukkit.getWorld("world"), 0, 65, 3)));
        // -0.5 floors to block -1, not 0, so there is no match.
        assertNull(signs.getSignAt(new Location(Bukkit.getWorld("world"), -0.5, 65, 2)));
    }
}
