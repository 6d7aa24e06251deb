/* Stand-in for the Bukkit API's Skull state: a head and its owner. */
package org.bukkit.block;

import org.bukkit.OfflinePlayer;

public interface Skull extends BlockState {
    void setOwningPlayer(OfflinePlayer player);

    OfflinePlayer getOwningPlayer();

    @Deprecated
    boolean setOwner(String name);
}
