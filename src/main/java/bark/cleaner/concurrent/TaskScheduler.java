package bark.cleaner.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs work off the main thread (a pool of OptimizeThreadFactory threads), on the main thread
 * (its Handler) or in one serial queue (a TaskQueueThread). Delayed and repeating tasks are kept
 * by their Runnable, so removeScheduledTask can cancel them and scheduling one again replaces it.
 */
public class TaskScheduler {
    private static final ScheduledThreadPoolExecutor executor =
            new ScheduledThreadPoolExecutor(4, new OptimizeThreadFactory(Thread.NORM_PRIORITY));
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    private static final Map<Runnable, Future<?>> scheduled = new ConcurrentHashMap<Runnable, Future<?>>();
    private static TaskQueueThread queueThread;

    static {
        executor.setRemoveOnCancelPolicy(true);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void run(Runnable task) {
        executor.execute(task);
    }

    public static void runOnUiThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            uiHandler.post(task);
        }
    }

    public static void schedule(long delayMillis, Runnable task) {
        removeScheduledTask(task);
        scheduled.put(task, executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS));
    }

    public static void scheduleTaskOnUiThread(long delayMillis, Runnable task) {
        uiHandler.removeCallbacks(task);
        uiHandler.postDelayed(task, delayMillis);
    }

    /** The period is counted from the end of one run to the start of the next. */
    public static void scheduleTaskAtFixedRateIgnoringTaskRunningTime(long initialDelayMillis, long periodMillis, Runnable task) {
        removeScheduledTask(task);
        scheduled.put(task, executor.scheduleWithFixedDelay(task, initialDelayMillis, periodMillis, TimeUnit.MILLISECONDS));
    }

    /** The period is counted from the start of one run to the start of the next. */
    public static void scheduleTaskAtFixedRateIncludingTaskRunningTime(long initialDelayMillis, long periodMillis, Runnable task) {
        removeScheduledTask(task);
        scheduled.put(task, executor.scheduleAtFixedRate(task, initialDelayMillis, periodMillis, TimeUnit.MILLISECONDS));
    }

    public static void removeScheduledTask(Runnable task) {
        if (task == null) {
            return;
        }
        uiHandler.removeCallbacks(task);
        Future<?> future = scheduled.remove(task);
        if (future != null) {
            future.cancel(false);
        }
    }

    /** Runs tasks one at a time, in the order they were given. */
    public static synchronized void scheduleInQueue(Runnable task) {
        if (queueThread == null) {
            queueThread = new TaskQueueThread("task-queue");
            queueThread.setDaemon(true);
            queueThread.start();
        }
        queueThread.scheduleTask(task);
    }
}
