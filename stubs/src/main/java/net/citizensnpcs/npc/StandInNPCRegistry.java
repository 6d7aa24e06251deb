/* Stand-in for Citizens' NPC registry: NPCs by id in memory. Its NPCs have no entities, so getNPC finds none. */
package net.citizensnpcs.npc;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;
import org.bukkit.entity.Entity;

public class StandInNPCRegistry implements NPCRegistry {
    private final Map<Integer, NPC> npcs = new ConcurrentSkipListMap<>();

    @Override
    public NPC getById(int id) {
        return npcs.get(id);
    }

    @Override
    public NPC getNPC(Entity entity) {
        return null;
    }

    @Override
    public Iterator<NPC> iterator() {
        return npcs.values().iterator();
    }

    /** Host side: adds (or replaces) the NPC with that id. */
    public void add(NPC npc) {
        npcs.put(npc.getId(), npc);
    }

    /** Host side: removes every NPC. */
    public void clear() {
        npcs.clear();
    }
}
