/* Stand-in for Citizens' NPCSelector: the NPC a sender has selected. */
package net.citizensnpcs.api.npc;

import org.bukkit.command.CommandSender;

public interface NPCSelector {
    NPC getSelected(CommandSender sender);
}
