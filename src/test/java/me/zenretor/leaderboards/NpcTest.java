/*
 * Tests linking Citizens NPCs to ranks. set renames the NPC to its rank and player, applies that
 * player's skin and texture, and puts a lb_npc_<board>_<rank> hologram above it. remove or unlink
 * drops the link. Rank and id may come in either order. Player commands without an id target the
 * NPC the player faces, while console commands must give an id.
 */
package me.zenretor.leaderboards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import eu.decentsoftware.holograms.api.DHAPI;
import eu.decentsoftware.holograms.api.holograms.Hologram;
import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.trait.SkinTrait;

import org.junit.jupiter.api.Test;

class NpcTest extends ServerTest {

    private String npcSet(String rank, String id) {
        return msg("npc-set").replace("%rank%", rank).replace("%npcid%", id).replace("%lb%", "kills");
    }

    private Map<Integer, String> links() {
        return plugin.getLeaderBoardManager().getLeaderBoard("kills").getLinkedNpcs();
    }

    @Test
    void setRenamesSkinsAndPutsTheHologramAboveThenRemoveUnlinks() {
        start();
        // Notch faces +Z toward NPC 5 at z 6, so his commands without an id target it. NPC 6 lies
        // off to the side.
        run("value Notch %kills% 42", "join Notch 0.5 64 0.5 0 0", "op Notch", "npc 5 0.5 64 6", "npc 6 9 64 9",
                "lb create kills %kills% DESC");
        await(() -> !top("kills").isEmpty());

        // With no id given, the NPC the player looks at is linked.
        assertEquals(List.of(npcSet("1", "5")), as("Notch", "lb npc set kills 1"));
        NPC npc = CitizensAPI.getNPCRegistry().getById(5);
        // The name combines the rank and the player. The skin uses the player's name and carries a
        // texture.
        assertEquals("§e#1 §fNotch", npc.getName());
        assertEquals("Notch", npc.getOrAddTrait(SkinTrait.class).getSkinName());
        assertNotNull(npc.getOrAddTrait(SkinTrait.class).getTexture());
        Hologram above = DHAPI.getHologram("lb_npc_kills_1");
        assertEquals(List.of("§e#1 §fNotch", "§a42"), above.getLines());
        // The rank hologram sits above the NPC's head, at the same z.
        assertTrue(above.getLocation().getY() > 65 && above.getLocation().getZ() == 6);

        // an empty rank shows the default skin
        assertEquals(List.of(npcSet("2", "6")), console("lb npc set kills 2 6"));
        NPC empty = CitizensAPI.getNPCRegistry().getById(6);
        // A rank with no player uses "Steve" for both the name and the skin.
        assertEquals("§e#2 §fSteve", empty.getName());
        assertEquals("Steve", empty.getOrAddTrait(SkinTrait.class).getSkinName());
        // The link map keys the rank to the NPC id stored as text.
        assertEquals(Map.of(1, "5", 2, "6"), links());

        // unlink acts like remove, and the player form targets the NPC in view.
        assertEquals(List.of(msg("npc-unlinked").replace("%npcid%", "5")), as("Notch", "lb npc unlink"));
        assertEquals(List.of(msg("npc-unlinked").replace("%npcid%", "6")), console("lb npc remove 6"));
        assertTrue(links().isEmpty());
    }

    @Test
    void rankAndIdComeInEitherOrder() {
        start();
        run("npc 5 0 64 0", "lb create kills %kills% DESC");
        // Rank 3 is linked to NPC 5.
        assertEquals(List.of(npcSet("3", "5")), console("lb npc set kills 3 5"));
        // the first number is the rank; a text id may come first
        assertEquals(List.of(msg("npc-not-found").replace("%npcid%", "x7")), console("lb npc set kills x7 2"));
        assertEquals(List.of(msg("npc-not-found").replace("%npcid%", "x7")), console("lb npc set kills 2 x7"));
        // Two non-numbers give invalid-number.
        assertEquals(List.of(msg("invalid-number")), console("lb npc set kills a b"));
        // The failed sets leave only the one good link.
        assertEquals(Map.of(3, "5"), links());
    }

    @Test
    void errors() {
        start("Citizens");
        // The missing-provider check comes before any argument checks.
        assertEquals(List.of(msg("npc-provider-not-found")), console("lb npc set kills 1 5"));

        restart();
        // Notch now faces away from NPC 5 (yaw 180), so player commands find no target.
        run("join Notch 0.5 64 0.5 180 0", "op Notch", "npc 5 0.5 64 6", "lb create kills %kills% DESC");
        assertEquals(List.of(msg("usage-npc")), console("lb npc"));
        assertEquals(List.of(msg("usage-npc-set")), console("lb npc set kills"));
        assertEquals(List.of(msg("lb-not-found").replace("%name%", "nope")), console("lb npc set nope 1 5"));
        // Without an id the command needs a player, so the console is refused.
        assertEquals(List.of(msg("player-only")), console("lb npc set kills 1"));
        assertEquals(List.of(msg("player-only")), console("lb npc remove"));
        assertEquals(List.of(msg("invalid-number")), as("Notch", "lb npc set kills x"));
        assertEquals(List.of(msg("npc-target-not-found")), as("Notch", "lb npc set kills 1"));
        assertEquals(List.of(msg("npc-target-not-found")), as("Notch", "lb npc remove"));
        // An id with no NPC is reported by its number.
        assertEquals(List.of(msg("npc-not-found").replace("%npcid%", "99")), console("lb npc set kills 1 99"));
    }
}
