/* Stand-in for the Bukkit API's BlockState: a snapshot of a block, written back by update. */
package org.bukkit.block;

import org.bukkit.Material;

public interface BlockState {
    Material getType();

    boolean update();

    boolean update(boolean force, boolean applyPhysics);
}
