package me.zenretor.leaderboards.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.NavigableMap;
import java.util.TreeMap;

public final class NumberUtil {

    private static final DecimalFormat DECIMAL_FORMAT;
    private static final NavigableMap<Double, String> SUFFIXES = new TreeMap<>();

    static {
        // Force '.' as decimal separator and ',' as grouping separator regardless of the default locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator(',');
        symbols.setDecimalSeparator('.');
        DECIMAL_FORMAT = new DecimalFormat("#,##0.##", symbols);

        SUFFIXES.put(1_000.0, "K");
        SUFFIXES.put(1_000_000.0, "M");
        SUFFIXES.put(1_000_000_000.0, "B");
        SUFFIXES.put(1_000_000_000_000.0, "T");
        SUFFIXES.put(1_000_000_000_000_000.0, "Q");
    }

    private NumberUtil() {}

    /**
     * Parse a value string into double.
     */
    public static double parseValue(String raw) {
        if (raw == null || raw.trim().isEmpty()) return 0.0;
        // Remove color codes and surrounding spaces
        String clean = raw.replaceAll("§[0-9a-fk-orA-FK-OR]", "").trim();
        // Drop the grouping commas that format() writes
        clean = clean.replace(",", "");
        
        try {
            return Double.parseDouble(clean);
        } catch (NumberFormatException e) {
            // Fallback to stripping all non-numerics except dot/minus
            String digitsOnly = clean.replaceAll("[^0-9.-]", "");
            try {
                if (digitsOnly.isEmpty()) return 0.0;
                return Double.parseDouble(digitsOnly);
            } catch (NumberFormatException ex) {
                return 0.0;
            }
        }
    }

    /**
     * Formats the value based on the plugin configuration.
     */
    public static synchronized String format(double value, boolean formatNumber, boolean abbreviate) {
        if (abbreviate && value >= 1000) {
            return abbreviate(value);
        }
        if (formatNumber) {
            if (value == (long) value) {
                return String.format(Locale.US, "%,d", (long) value);
            } else {
                return DECIMAL_FORMAT.format(value);
            }
        }
        // Raw format
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    /**
     * Converts large numbers to string representation with suffix (1.5K).
     */
    public static synchronized String abbreviate(double value) {
        if (value < 1000) return DECIMAL_FORMAT.format(value);
        
        Double k = SUFFIXES.floorKey(value);
        if (k == null) return DECIMAL_FORMAT.format(value);
        String suffix = SUFFIXES.get(k);
        double divided = value / k;
        
        return DECIMAL_FORMAT.format(divided) + suffix;
    }
}
