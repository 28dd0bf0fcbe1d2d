/*
 * Creates named, non-daemon threads that all share one priority. Each factory instance takes the
 * next number from a class-wide counter for its name prefix, and each thread it creates takes the
 * next number from that instance's own counter, so the third thread of the first factory is named
 * optimize-master-pool-1-thread-3.
 */
package bark.cleaner.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class OptimizeThreadFactory implements ThreadFactory {
    private static final AtomicInteger poolNumber = new AtomicInteger(1);
    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;

    private int priority = Thread.NORM_PRIORITY;

    public OptimizeThreadFactory(int prio) {
        priority = prio;
        /*
         * The security manager may be null, in which case the current thread's
         * group is used instead.
         */
        SecurityManager s = System.getSecurityManager();
        group = (s != null) ? s.getThreadGroup() : Thread.currentThread()
                .getThreadGroup();
        namePrefix = "optimize-master-pool-" + poolNumber.getAndIncrement()
                + "-thread-";

    }

    @Override
    public Thread newThread(Runnable r) {
        // A stack size of 0 lets the VM choose its default.
        Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
        if (t.isDaemon())
            t.setDaemon(false);
        t.setPriority(priority);
        return t;
    }
}
