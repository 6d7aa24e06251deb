/*
 * Holds one leaderboard's settings (placeholder text, sort order, refresh interval) together with
 * its latest cached ranking, the hologram names attached to it and its rank-to-NPC links.
 * setTopEntries replaces the whole cached ranking and stamps the update time. Rank lookups read
 * whichever list is current at that moment. The hologram set and the NPC map are concurrent
 * collections, and they are handed out live to callers.
 */
package me.zenretor.leaderboards.leaderboard;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A runtime representation of a Leaderboard holding its configurations and cached top entries.
 */
public class LeaderBoard {

    /**
     * Fixed at construction; the manager keys its map by the lower-cased form of this name.
     */
    private final String name;
    private String placeholder;
    private SortOrder sortOrder;
    private int updateIntervalSeconds;
    private long lastUpdated;

    // Cached top list
    private volatile List<LeaderBoardEntry> topEntries = new CopyOnWriteArrayList<>();

    // Linked holograms
    private final Set<String> holograms = Collections.newSetFromMap(new ConcurrentHashMap<>());

    // Linked NPCs (Key: Rank position (1 to N), Value: NPC ID or Name identifier)
    private final Map<Integer, String> linkedNpcs = new ConcurrentHashMap<>();

    public LeaderBoard(String name, String placeholder, SortOrder sortOrder, int updateIntervalSeconds) {
        this.name = name;
        this.placeholder = placeholder;
        // A null order falls back to descending and a non-positive interval to 60 seconds; the
        // setters below apply neither default.
        this.sortOrder = sortOrder != null ? sortOrder : SortOrder.DESC;
        this.updateIntervalSeconds = updateIntervalSeconds > 0 ? updateIntervalSeconds : 60;
        this.lastUpdated = 0L;
    }

    public String getName() {
        return name;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getUpdateIntervalSeconds() {
        return updateIntervalSeconds;
    }

    public void setUpdateIntervalSeconds(int updateIntervalSeconds) {
        this.updateIntervalSeconds = updateIntervalSeconds;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public List<LeaderBoardEntry> getTopEntries() {
        // Read-only view of the list that is current at call time; a later setTopEntries replaces
        // the field rather than changing this list.
        return Collections.unmodifiableList(topEntries);
    }

    public void setTopEntries(List<LeaderBoardEntry> newEntries) {
        // Copies the input so the caller's later changes don't reach the cache; null becomes an
        // empty ranking.
        this.topEntries = newEntries != null ? new CopyOnWriteArrayList<>(newEntries) : new CopyOnWriteArrayList<>();
        this.lastUpdated = System.currentTimeMillis();
    }

    public LeaderBoardEntry getEntryAtRank(int rank) {
        // Ranks are 1-based: rank 1 reads index 0, while rank 0, negative ranks and ranks past the
        // list size return null.
        int index = rank - 1;
        // Reads the volatile field once so the size check and the get use the same list, even if
        // it is swapped in between.
        List<LeaderBoardEntry> entries = topEntries;
        if (index >= 0 && index < entries.size()) {
            return entries.get(index);
        }
        return null;
    }

    public Set<String> getHolograms() {
        // Live set, not a copy: adding or removing through it changes this board.
        return holograms;
    }

    public void addHologram(String holoName) {
        holograms.add(holoName);
    }

    public void removeHologram(String holoName) {
        holograms.remove(holoName);
    }

    public Map<Integer, String> getLinkedNpcs() {
        return linkedNpcs;
    }

    /**
     * Link a specific rank (1-indexed) to an NPC identifier.
     */
    public void linkNpc(int rank, String npcId) {
        if (npcId != null) {
            // One NPC per rank; linking a rank that is already in use replaces the previous id.
            linkedNpcs.put(rank, npcId);
        }
    }

    /**
     * Unlink an NPC ID from any rank.
     */
    public void unlinkNpc(String npcId) {
        if (npcId != null) {
            // Removes every rank linked to this id, comparing without regard to case.
            linkedNpcs.values().removeIf(id -> id.equalsIgnoreCase(npcId));
        }
    }
}
