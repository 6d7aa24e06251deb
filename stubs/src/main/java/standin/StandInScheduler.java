/* Stand-in for the server's scheduler: one main thread ("Server thread") that runs tasks in order. */
package standin;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
    private final ExecutorService main = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Server thread");
        thread.setDaemon(true);
        return thread;
    });

    /** Skipped when the plug-in is disabled by then; an exception is logged to the plug-in's logger. */
    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        Future<?> future = main.submit(() -> {
            if (!plugin.isEnabled()) {
                return;
            }
            try {
                task.run();
            } catch (Throwable e) {
                plugin.getLogger().log(Level.SEVERE, "Task for " + plugin.getName() + " generated an exception", e);
            }
        });
        return () -> future.cancel(false);
    }

    /** Runs the work on the main thread and waits for its result; its exception is thrown here. */
    public <T> T call(Callable<T> work) {
        try {
            return main.submit(work).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(e.getCause());
        }
    }

    public void run(Runnable work) {
        call(() -> {
            work.run();
            return null;
        });
    }

    /** Stops the main thread after the tasks already queued. */
    public void stop() throws InterruptedException {
        main.shutdown();
        main.awaitTermination(10, TimeUnit.SECONDS);
    }
}
