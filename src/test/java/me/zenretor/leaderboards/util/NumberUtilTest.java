/*
 * Unit checks, without a server, of how NumberUtil parses and formats values and how
 * SortOrder.fromString reads an order.
 */
package me.zenretor.leaderboards.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import me.zenretor.leaderboards.leaderboard.SortOrder;

import org.junit.jupiter.api.Test;

class NumberUtilTest {

    @Test
    void parseValueStripsColoursAndJunk() {
        assertEquals(1500, NumberUtil.parseValue("§a§l1500 "));
        assertEquals(1234567.5, NumberUtil.parseValue("1,234,567.5"));
        // Text after the number is dropped, so -3 kills gives -3.
        assertEquals(-3, NumberUtil.parseValue("-3 kills"));
        // Text with no number, blank text and null all give 0.
        assertEquals(0, NumberUtil.parseValue("none"));
        assertEquals(0, NumberUtil.parseValue("  "));
        assertEquals(0, NumberUtil.parseValue(null));
    }

    @Test
    void formatGroupsKeepsTwoDecimalsOrAbbreviates() {
        assertEquals("1,234,567", NumberUtil.format(1234567, true, false));
        // Grouped output rounds to two decimals: 1234.567 gives 1,234.57.
        assertEquals("1,234.57", NumberUtil.format(1234.567, true, false));
        assertEquals("1234567", NumberUtil.format(1234567, false, false));
        assertEquals("2.5", NumberUtil.format(2.5, false, false));
        // 1500 abbreviates to 1.5K and 2,345,678 to 2.35M, while 999 keeps no suffix.
        assertEquals("1.5K", NumberUtil.format(1500, true, true));
        assertEquals("2.35M", NumberUtil.format(2_345_678, false, true));
        assertEquals("999", NumberUtil.format(999, false, true));
    }

    @Test
    void sortOrderReadsAscAndItsAliasesElseDesc() {
        assertEquals(SortOrder.ASC, SortOrder.fromString("asc"));
        // KUCUK and min also give ASC; anything else, including up and null, gives DESC.
        assertEquals(SortOrder.ASC, SortOrder.fromString("KUCUK"));
        assertEquals(SortOrder.ASC, SortOrder.fromString("min"));
        assertEquals(SortOrder.DESC, SortOrder.fromString("up"));
        assertEquals(SortOrder.DESC, SortOrder.fromString(null));
    }
}
