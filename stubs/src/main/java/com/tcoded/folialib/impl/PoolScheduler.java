/*
 * Stand-in for FoliaLib's scheduler on a plain server: async work on a pool of daemon threads, location
 * work on the main thread. A task no longer runs once cancelled or once its plug-in is disabled; an
 * exception from a task is logged to the plug-in's logger.
 */
package com.tcoded.folialib.impl;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;

import com.tcoded.folialib.wrapper.task.WrappedTask;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

public class PoolScheduler implements PlatformScheduler {
    private final JavaPlugin plugin;
    private final ScheduledThreadPoolExecutor pool;

    public PoolScheduler(JavaPlugin plugin) {
        this.plugin = plugin;
        // Four daemon threads at most, unlike the Bukkit async scheduler FoliaLib uses on a plain
        // server, whose cached pool has no such limit.
        pool = new ScheduledThreadPoolExecutor(4, work -> {
            Thread thread = new Thread(work, plugin.getName() + " async");
            thread.setDaemon(true);
            return thread;
        });
        pool.setKeepAliveTime(10, TimeUnit.SECONDS);
        pool.allowCoreThreadTimeOut(true);
        pool.setRemoveOnCancelPolicy(true);
    }

    private static final class Task implements WrappedTask {
        private volatile boolean cancelled;
        private volatile Future<?> future;

        @Override
        public void cancel() {
            cancelled = true;
            Future<?> scheduled = future;
            if (scheduled != null) {
                scheduled.cancel(false);
            }
        }
    }

    /** The body as run by the scheduler: skipped when cancelled or disabled; completes done if given. */
    private Runnable guard(Task task, Runnable body, CompletableFuture<Void> done) {
        return () -> {
            if (task.cancelled || !plugin.isEnabled()) {
                task.cancel();
                return;
            }
            try {
                body.run();
                if (done != null) {
                    done.complete(null);
                }
            } catch (Throwable e) {
                plugin.getLogger().log(Level.SEVERE, "A scheduled task of " + plugin.getName() + " failed", e);
                if (done != null) {
                    done.completeExceptionally(e);
                }
            }
        };
    }

    @Override
    public CompletableFuture<Void> runAsync(Consumer<WrappedTask> consumer) {
        Task task = new Task();
        CompletableFuture<Void> done = new CompletableFuture<>();
        task.future = pool.submit(guard(task, () -> consumer.accept(task), done));
        return done;
    }

    @Override
    public WrappedTask runLaterAsync(Runnable body, long delay, TimeUnit unit) {
        Task task = new Task();
        // The delay keeps its full precision here, while FoliaLib on a plain server converts it to
        // 50 ms ticks.
        task.future = pool.schedule(guard(task, body, null), delay, unit);
        return task;
    }

    @Override
    public WrappedTask runTimerAsync(Runnable body, long delay, long period, TimeUnit unit) {
        Task task = new Task();
        task.future = pool.scheduleAtFixedRate(guard(task, body, null), delay, period, unit);
        return task;
    }

    @Override
    public CompletableFuture<Void> runAtLocation(Location location, Consumer<WrappedTask> consumer) {
        Task task = new Task();
        CompletableFuture<Void> done = new CompletableFuture<>();
        Bukkit.getScheduler().runTask(plugin, guard(task, () -> consumer.accept(task), done));
        return done;
    }
}
