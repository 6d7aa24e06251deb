/* Stand-in for PlaceholderAPI: answers the %placeholders% the host set for each player. */
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%]+)%");
    /** Lower-case player name to placeholder (without %) to text. */
    private static final Map<String, Map<String, String>> VALUES = new ConcurrentHashMap<>();

    private PlaceholderAPI() {
    }

    /** Replaces each %placeholder% that has a value for this player; all other text stays as it is. */
    public static String setPlaceholders(Player player, String text) {
        Map<String, String> values = player == null ? null : VALUES.get(player.getName().toLowerCase());
        if (values == null || text == null) {
            return text;
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String value = values.get(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /** Host side: what the placeholder (with or without its % signs) gives for the player from now on. */
    public static void setValue(String playerName, String placeholder, String value) {
        String key = placeholder.startsWith("%") && placeholder.endsWith("%") && placeholder.length() > 1
                ? placeholder.substring(1, placeholder.length() - 1) : placeholder;
        VALUES.computeIfAbsent(playerName.toLowerCase(), name -> new ConcurrentHashMap<>()).put(key, value);
    }

    /** Host side: forgets every value. */
    public static void reset() {
        VALUES.clear();
    }
}
