package me.zenretor.leaderboards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import me.zenretor.leaderboards.leaderboard.SortOrder;
import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.trait.SkinTrait;

import org.junit.jupiter.api.Test;

/**
 * Checks the player listener end to end. A quit stores the placeholder's value at that moment
 * through an asynchronous save. A skin cached at join is still applied to an NPC after the player
 * goes offline.
 */
class PlayerListenerTest extends ServerTest {

    @Test
    void joiningCachesTheSkinAndLeavingStoresTheCurrentValue() {
        start();
        run("value Jeb %kills% 3", "join Jeb 0 64 0", "npc 1 5 64 5", "lb create kills %kills% DESC");
        await(() -> top("kills").size() == 1);
        // The value changes to 9 just before the quit, and the quit handler reads it then.
        run("value Jeb %kills% 9", "quit Jeb");
        // The quit save runs off the main thread, so await polls until the stored top value is 9.
        await(() -> plugin.getDatabaseManager().getTopEntries("kills", SortOrder.DESC, 1).get(0).getValue() == 9);

        // Jeb is offline: the NPC takes the skin cached when he joined
        run("lb npc set kills 1 1");
        SkinTrait skin = CitizensAPI.getNPCRegistry().getById(1).getOrAddTrait(SkinTrait.class);
        // Both the skin name and its texture come from the cache built at join.
        assertEquals("Jeb", skin.getSkinName());
        assertNotNull(skin.getTexture());
    }
}
