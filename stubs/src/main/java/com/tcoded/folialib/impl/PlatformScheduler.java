/* Stand-in for FoliaLib's PlatformScheduler: async work, delays and timers, and work at a location. */
package com.tcoded.folialib.impl;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import com.tcoded.folialib.wrapper.task.WrappedTask;
import org.bukkit.Location;

public interface PlatformScheduler {
    CompletableFuture<Void> runAsync(Consumer<WrappedTask> task);

    WrappedTask runLaterAsync(Runnable task, long delay, TimeUnit unit);

    WrappedTask runTimerAsync(Runnable task, long delay, long period, TimeUnit unit);

    /** Runs the task on the thread that owns the location (the main thread on a plain server). */
    CompletableFuture<Void> runAtLocation(Location location, Consumer<WrappedTask> task);
}
