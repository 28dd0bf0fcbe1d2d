package bark.cleaner.concurrent;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import bark.cleaner.report.Logger;

/**
 * A single worker that runs tasks one at a time, in the order they were scheduled.
 */
public class TaskQueueThread extends Thread {

    /**
     * Unbounded, so add never blocks. A null task throws NullPointerException.
     */
    private BlockingQueue<Object> taskQueue = new LinkedBlockingQueue<Object>();

    public TaskQueueThread() {
        super();
    }

    public TaskQueueThread(String name) {
        this();
        setName(name);
    }

    public void scheduleTask(Runnable newTask) {
        taskQueue.add(newTask);
    }

    @Override
    public void run() {
        while (true) {
            try {
                // take blocks until a task arrives. An interrupt is logged and ends the thread.
                // An exception thrown by a task ends the thread.
                Object runnableTask = taskQueue.take();
                // anything that is not a Runnable ends the thread
                if (runnableTask instanceof Runnable) {
                    ((Runnable) runnableTask).run();
                } else {
                    break;
                }

            } catch (InterruptedException e) {
                Logger.d("error", Arrays.toString(e.getStackTrace()));
                return;
            }

        }
    }
}
