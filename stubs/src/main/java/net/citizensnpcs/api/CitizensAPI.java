/* Stand-in for Citizens' CitizensAPI: the NPC registry and the selection (the stand-in host selects nothing). */
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.api.npc.NPCSelector;
import net.citizensnpcs.npc.StandInNPC;
import net.citizensnpcs.npc.StandInNPCRegistry;
import net.citizensnpcs.trait.SkinTrait;
import org.bukkit.Location;

public final class CitizensAPI {
    private static final StandInNPCRegistry REGISTRY = new StandInNPCRegistry();
    /** The stand-in host has no selection command, so no sender has a selected NPC. */
    private static final NPCSelector SELECTOR = sender -> null;

    private CitizensAPI() {
    }

    public static NPCRegistry getNPCRegistry() {
        return REGISTRY;
    }

    public static NPCSelector getDefaultNPCSelector() {
        return SELECTOR;
    }

    /** Host side: a spawned NPC with this id, name and location, and a SkinTrait. */
    public static NPC spawnNPC(int id, String name, Location location) {
        StandInNPC npc = new StandInNPC(id, name, location);
        npc.getOrAddTrait(SkinTrait.class);
        REGISTRY.add(npc);
        return npc;
    }

    /** Host side: removes every NPC. */
    public static void reset() {
        REGISTRY.clear();
    }
}
