/* Stand-in for the Bukkit API's Block: one position of a world. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();

    BlockState getState();

    Location getLocation();

    Block getRelative(int modX, int modY, int modZ);

    World getWorld();

    int getX();

    int getY();

    int getZ();
}
