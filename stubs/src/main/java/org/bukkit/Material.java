/* Stand-in for the Bukkit API's Material: the block types the stand-in world uses. */
package org.bukkit;

public enum Material {
    AIR,
    STONE,
    OAK_SIGN,
    OAK_WALL_SIGN,
    PLAYER_HEAD,
    PLAYER_WALL_HEAD,
    SKELETON_SKULL
}
