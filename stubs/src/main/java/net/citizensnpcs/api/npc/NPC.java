/* Stand-in for Citizens' NPC. */
package net.citizensnpcs.api.npc;

import net.citizensnpcs.api.trait.Trait;
import org.bukkit.Location;

public interface NPC {
    int getId();

    String getName();

    void setName(String name);

    boolean isSpawned();

    Location getStoredLocation();

    boolean hasTrait(Class<? extends Trait> trait);

    <T extends Trait> T getOrAddTrait(Class<T> trait);
}
