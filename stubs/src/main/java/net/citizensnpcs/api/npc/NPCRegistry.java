/* Stand-in for Citizens' NPCRegistry: the NPCs by id. */
package net.citizensnpcs.api.npc;

import org.bukkit.entity.Entity;

public interface NPCRegistry extends Iterable<NPC> {
    NPC getById(int id);

    NPC getNPC(Entity entity);
}
