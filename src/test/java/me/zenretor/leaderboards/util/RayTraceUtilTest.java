package me.zenretor.leaderboards.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class RayTraceUtilTest {

    @TempDir
    Path folder;
    private StandInServer server;

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Starts the server that stop closes, so each test must call this before anything else.
     */
    private Player player(String join) {
        server = StandInServer.start(folder.toFile());
        server.handle(join);
        return Bukkit.getPlayerExact("Steve");
    }

    @Test
    void aimDistanceHitsAlongTheViewOnly() {
        // Yaw 0 and pitch 0 make Steve look along +z.
        Player steve = player("join Steve 0 64 0 0 0");
        World world = Bukkit.getWorld("world");
        // The target 6 blocks ahead gives 6; its x of 0.5 does not change that.
        assertEquals(6, RayTraceUtil.getAimDistance(steve, new Location(world, 0.5, 64, 6), 15, 1.4), 1e-9);
        // z -6 is behind him.
        assertEquals(-1, RayTraceUtil.getAimDistance(steve, new Location(world, 0, 64, -6), 15, 1.4));
        // z 20 lies further along the same line and still gives -1.
        assertEquals(-1, RayTraceUtil.getAimDistance(steve, new Location(world, 0, 64, 20), 15, 1.4));
        // Targets 3 blocks to the side or 6 blocks up miss.
        assertEquals(-1, RayTraceUtil.getAimDistance(steve, new Location(world, 3, 64, 6), 15, 1.4));
        assertEquals(-1, RayTraceUtil.getAimDistance(steve, new Location(world, 0, 70, 6), 15, 1.4));
    }

    @Test
    void lookingStraightUpHitsOnlyWhatIsAbove() {
        // Pitch -90 makes him look straight up.
        Player steve = player("join Steve 0 64 0 0 -90");
        World world = Bukkit.getWorld("world");
        // y 69 is 5 above his feet, and the expected 3.38 is 1.62 less than that.
        assertEquals(3.38, RayTraceUtil.getAimDistance(steve, new Location(world, 0.5, 69, 0), 15, 1.4), 1e-9);
        // A point below him misses even though it lies on his vertical line.
        assertEquals(-1, RayTraceUtil.getAimDistance(steve, new Location(world, 0, 60, 0), 15, 1.4));
        assertEquals(-1, RayTraceUtil.getAimDistance(steve, new Location(world, 3, 69, 0), 15, 1.4));
    }
}
