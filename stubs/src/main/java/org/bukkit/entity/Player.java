/* Stand-in for the Bukkit API's Player (the view members, which are LivingEntity's there, declared here). */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;

public interface Player extends Entity, OfflinePlayer {
    Location getEyeLocation();

    Block getTargetBlockExact(int maxDistance);

    Entity getTargetEntity(int maxDistance);
}
