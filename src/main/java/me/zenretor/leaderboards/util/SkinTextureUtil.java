package me.zenretor.leaderboards.util;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Utility class to cache and extract player skin texture properties.
 *
 * The texture property is read from the raw NMS GameProfile while the
 * player is online and kept so it can be reused when they are offline.
 *
 * Cache is in-memory only.
 */
public final class SkinTextureUtil {

    // UUID -> [textureValue, textureSignature]
    private static final Map<UUID, String[]> CACHE_BY_UUID = new ConcurrentHashMap<>();
    // lowercase name -> [textureValue, textureSignature]
    private static final Map<String, String[]> CACHE_BY_NAME = new ConcurrentHashMap<>();

    private SkinTextureUtil() {}

    /**
     * Extract and cache the skin texture for a player right now.
     */
    public static void cachePlayerSkin(Player player) {
        if (player == null) return;
        String[] skin = extractSkinFromPlayer(player);
        if (skin == null || skin[0] == null || skin[0].isEmpty()) return;
        CACHE_BY_UUID.put(player.getUniqueId(), skin);
        if (player.getName() != null) {
            CACHE_BY_NAME.put(player.getName().toLowerCase(), skin);
        }
    }

    /**
     * Get the best available skin texture for a player.
     * <ol>
     *   <li>If the player is online, extract directly from the live profile.</li>
     *   <li>Otherwise, return the cached texture (captured when online).</li>
     *   <li>Returns {@code null} when no skin data is available.</li>
     * </ol>
     *
     * @param playerUUID  the player's UUID (may be {@code null})
     * @param playerName  the player's name as a last-resort fallback
     * @return a two-element array {@code [textureValue, textureSignature]}, or {@code null}
     */
    public static String[] getOnlinePlayerSkin(UUID playerUUID, String playerName) {
        Player player = null;
        if (playerUUID != null) {
            player = Bukkit.getPlayer(playerUUID);
        } else if (playerName != null) {
            player = Bukkit.getPlayerExact(playerName);
        }

        // Player is online – extract fresh data and update cache
        if (player != null && player.isOnline()) {
            String[] skin = extractSkinFromPlayer(player);
            if (skin != null && skin[0] != null && !skin[0].isEmpty()) {
                CACHE_BY_UUID.put(player.getUniqueId(), skin);
                if (player.getName() != null) {
                    CACHE_BY_NAME.put(player.getName().toLowerCase(), skin);
                }
                return skin;
            }
        }

        // Fall back to cached skin data
        if (playerUUID != null && CACHE_BY_UUID.containsKey(playerUUID)) {
            return CACHE_BY_UUID.get(playerUUID);
        }
        if (playerName != null && CACHE_BY_NAME.containsKey(playerName.toLowerCase())) {
            return CACHE_BY_NAME.get(playerName.toLowerCase());
        }

        return null;
    }

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------

    /**
     * Extract the skin texture from a live player via NMS reflection,
     * reading the GameProfile of the player's handle.
     *
     * @return {@code [textureValue, textureSignature]} or {@code null}
     */
    private static String[] extractSkinFromPlayer(Player player) {
        try {
            Method getHandle = player.getClass().getMethod("getHandle");
            Object entityPlayer = getHandle.invoke(player);
            
            Method getProfile = entityPlayer.getClass().getMethod("getProfile");
            Object gameProfile = getProfile.invoke(entityPlayer);
            
            Method getProperties = gameProfile.getClass().getMethod("getProperties");
            Object propertyMap = getProperties.invoke(gameProfile);
            
            Method get = propertyMap.getClass().getMethod("get", Object.class);
            Collection<?> textures = (Collection<?>) get.invoke(propertyMap, "textures");
            
            if (textures == null || textures.isEmpty()) return null;
            
            Object prop = textures.iterator().next();
            Method getValue = prop.getClass().getMethod("getValue");
            Method getSignature = prop.getClass().getMethod("getSignature");
            
            String val = (String) getValue.invoke(prop);
            String sig = (String) getSignature.invoke(prop);
            
            if (val == null || val.isEmpty()) return null;
            return new String[]{val, sig != null ? sig : ""};
        } catch (Throwable t) {
            return null;
        }
    }
}
