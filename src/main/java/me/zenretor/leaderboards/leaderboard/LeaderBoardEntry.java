/*
 * Immutable snapshot of one player's score on a leaderboard: the parsed number used for ranking
 * and formatting, plus the raw text it came from.
 */
package me.zenretor.leaderboards.leaderboard;

import java.util.UUID;

/**
 * Represents a cached player entry inside a leaderboard.
 */
public class LeaderBoardEntry {

    private final UUID playerUUID;
    private final String playerName;
    private final double value;
    private final String rawValue;

    public LeaderBoardEntry(UUID playerUUID, String playerName, double value, String rawValue) {
        this.playerUUID = playerUUID;
        this.playerName = playerName;
        this.value = value;
        this.rawValue = rawValue;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public String getPlayerName() {
        // A null name yields a fixed fallback label.
        return playerName != null ? playerName : "Bilinmiyor";
    }

    public double getValue() {
        return value;
    }

    public String getRawValue() {
        // Without raw text, falls back to the number's default string form, e.g. 1500.0 for a
        // value of 1500.
        return rawValue != null ? rawValue : String.valueOf(value);
    }
}
