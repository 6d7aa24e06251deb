package me.zenretor.leaderboards;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.zenretor.leaderboards.leaderboard.LeaderBoardEntry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Base of the tests: the stand-in server in a temporary folder, with the plug-in loaded from the
 * class path as the server loads it.
 */
abstract class ServerTest {

    @TempDir
    Path folder;
    StandInServer server;
    LLeaderBoardPlugin plugin;

    void start(String... leftOut) {
        server = StandInServer.start(folder.toFile(), leftOut);
        plugin = (LLeaderBoardPlugin) server.loadPlugin(null);
    }

    void restart(String... leftOut) {
        server.stop();
        start(leftOut);
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.stop();
    }

    /** Writes a file of the plug-in's data folder before the start. */
    void write(String name, String text) throws IOException {
        Path file = folder.resolve("plugins/LLeaderBoard/" + name);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    File data(String name) {
        return new File(plugin.getDataFolder(), name);
    }

    void run(String... lines) {
        for (String line : lines) server.handle(line);
    }

    /** The messages the console received while it ran this line. */
    List<String> console(String line) {
        return received(server.getConsoleSender().getReceived(), line);
    }

    /** The messages the player received while it ran this command. */
    List<String> as(String player, String command) {
        return said(player, "as " + player + " " + command);
    }

    /** The messages the player received while this line ran. */
    List<String> said(String player, String line) {
        return received(server.getPlayerExact(player).getReceived(), line);
    }

    private List<String> received(List<String> all, String line) {
        int before = all.size();
        server.handle(line);
        return new ArrayList<>(all.subList(before, all.size()));
    }

    String msg(String key) {
        return plugin.getConfigManager().getMessage(key);
    }

    List<LeaderBoardEntry> top(String board) {
        return plugin.getLeaderBoardManager().getLeaderBoard(board).getTopEntries();
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("not reached within 10 s");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
