/*
 * Base for background jobs: start hands the task to TaskScheduler at once and startDelay after the
 * given duration, both only when the subclass's checkValid hook passes; otherwise an exception is
 * logged and run is never scheduled.
 */
package bark.cleaner.n2.security.action;

import bark.cleaner.report.Logger;
import bark.cleaner.concurrent.TaskScheduler;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseTask implements Runnable {
    /**
     * Flag that subclasses' run methods read to stop early; nothing in this class sets it.
     */
    protected AtomicBoolean cancelled = new AtomicBoolean(false);

    public final void start() {
        if (checkValid()) {
            TaskScheduler.run(this);
        } else {
            Logger.error(new Exception("Failed check for start environment"));
        }
    }

    public final void startDelay(long duration) {
        if (checkValid()) {
            TaskScheduler.schedule(duration, this);
        } else {
            Logger.error(new Exception("Failed check for start environment"));
        }
    }

    protected boolean checkValid() {
        return true;
    }
}
