package me.zenretor.leaderboards.util;

public final class ColorUtil {

    private ColorUtil() {}

    /**
     * Turns & colour and format codes (&a, &l, ...) into the § form the game shows.
     */
    public static String colorize(String text) {
        return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }
}
