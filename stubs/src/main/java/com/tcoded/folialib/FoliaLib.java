/* Stand-in for FoliaLib: hands a plug-in its scheduler. */
package com.tcoded.folialib;

import com.tcoded.folialib.impl.PlatformScheduler;
import com.tcoded.folialib.impl.PoolScheduler;
import org.bukkit.plugin.java.JavaPlugin;

public class FoliaLib {
    private final PlatformScheduler scheduler;

    public FoliaLib(JavaPlugin plugin) {
        // Always pooled; FoliaLib picks per platform.
        scheduler = new PoolScheduler(plugin);
    }

    public PlatformScheduler getImpl() {
        return scheduler;
    }
}
