/* Stand-in for a Citizens NPC: id, name, stored location and traits; always spawned, with no entity. */
package net.citizensnpcs.npc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.Trait;
import org.bukkit.Location;

public class StandInNPC implements NPC {
    private final int id;
    private volatile String name;
    private final Location location;
    private final Map<Class<?>, Trait> traits = new ConcurrentHashMap<>();

    public StandInNPC(int id, String name, Location location) {
        this.id = id;
        this.name = name;
        this.location = location.clone();
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isSpawned() {
        return true;
    }

    @Override
    public Location getStoredLocation() {
        // Always the spawn location, whereas Citizens gives a spawned NPC's current entity
        // location.
        return location.clone();
    }

    @Override
    public boolean hasTrait(Class<? extends Trait> trait) {
        return traits.containsKey(trait);
    }

    /** A missing trait is made with its no-argument constructor. */
    @Override
    public <T extends Trait> T getOrAddTrait(Class<T> trait) {
        return trait.cast(traits.computeIfAbsent(trait, type -> {
            try {
                return trait.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create trait " + type.getName(), e);
            }
        }));
    }
}
