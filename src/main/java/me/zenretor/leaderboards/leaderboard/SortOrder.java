/*
 * Two directions for ranking entries, with a lenient parser for config text.
 */
package me.zenretor.leaderboards.leaderboard;

/**
 * Leaderboard sort order type.
 */
public enum SortOrder {
    ASC,
    DESC;

    public static SortOrder fromString(String raw) {
        if (raw == null) {
            return DESC;
        }
        // Three spellings map to ascending, ignoring case; null or any other text gives DESC.
        if (raw.equalsIgnoreCase("ASC") || raw.equalsIgnoreCase("KUCUK") || raw.equalsIgnoreCase("MIN")) {
            return ASC;
        }
        return DESC;
    }
}
