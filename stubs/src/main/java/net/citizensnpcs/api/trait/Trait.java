/* Stand-in for Citizens' Trait: something an NPC has. */
package net.citizensnpcs.api.trait;

public abstract class Trait {
}
