/*
 * Base class for one scan step, run as a state machine from -1 to 1 to 2 to 3, or to 4 on error;
 * each response method only moves on from the states it accepts and posts a ScanResult2 to the
 * listener on the UI thread. Subclasses call responseStart, responseUpdated and responseFinish
 * from run and supply the message through getResponseResult. responseStart arms a timeout that
 * calls responseError, and responseFinish cancels it and holds the finish callback until
 * minDuration has passed since start.
 */
package bark.cleaner.n2.security.action;

import android.content.Context;

import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.model.pojo.ScanResult2;
import bark.cleaner.concurrent.TaskScheduler;

public abstract class ScanAction extends BaseTask {

    /**
     * Shortest time in ms between start and the finish callback; subclasses set it in their
     * constructors.
     */
    protected long minDuration;
    protected ScanActionType actionType = ScanActionType.ACTION_NONE;
    // -1 idle, 1 started, 2 updated, 3 finished, 4 error
    protected int state = -1;
    protected long timeout = 10000;
    protected Context context = ApplicationEx.getInstance();

    /**
     * If the action is still started or updated when this fires it goes to the error state; after
     * finish, responseError does nothing.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            responseError();
        }
    };
    private ScanActionListener listener;

    private long startTime;

    public ScanAction(ScanActionListener listener) {
        this.listener = listener;
    }

    public void setCallback(ScanActionListener callback) {
        this.listener = callback;
    }

    /**
     * Accepted only from idle, so repeat calls are ignored; the start time recorded here is what
     * minDuration is measured from.
     */
    protected void responseStart() {
        if (state == -1) {
            state = 1;
            this.startTime = System.currentTimeMillis();
            final ScanResult2 result2 = getResponseResult();
            result2.state = state;
            result2.minDuration = minDuration;
            result2.actionType = actionType;
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onScanActionStart(result2);
                        // The timeout is armed only when a listener exists, and counts from when
                        // the UI thread runs this, not from startTime.
                        TaskScheduler.scheduleTaskOnUiThread(timeout,timeoutRunnable);
                    }
                }
            });
        }
    }

    protected void responseUpdated() {
        if (state == 1) {
            state = 2;
            final ScanResult2 result2 = getResponseResult();
            result2.state = state;
            result2.minDuration = minDuration;
            result2.actionType = actionType;
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onScanActionUpdated(result2);
                    }
                }
            });
        }
    }

    protected void responseFinish() {
        // State 1 is accepted too, so a step may finish without an update; states 3 and 4 make
        // later calls no-ops, which lets run call this more than once.
        if (state == 2 || state == 1) {
            state = 3;
            final ScanResult2 result2 = getResponseResult();
            result2.state = state;
            result2.minDuration = minDuration;
            result2.actionType = actionType;

            // keep the action visible for at least minDuration
            long remain = System.currentTimeMillis() - startTime;
            // Example: with minDuration 5000 and 1200 ms elapsed the callback waits 3800 ms; with
            // 6000 ms elapsed it runs at once.
            remain = remain < minDuration ? minDuration - remain : 0l;
            // Removing the timeout here keeps responseError from firing after the step has
            // finished.
            TaskScheduler.removeScheduledTask(timeoutRunnable);
            TaskScheduler.scheduleTaskOnUiThread(remain,new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onScanActionFinish(result2);
                    }
                }
            });
        }
    }

    public void responseError() {
        // With no listener the state still becomes 4, which blocks any later finish.
        if (state == 2 || state == 1) {
            state = 4;
            if (listener != null) {
                final ScanResult2 result2 = getResponseResult();
                result2.state = state;
                result2.minDuration = minDuration;
                result2.actionType = actionType;

                TaskScheduler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(result2);
                        // Clearing the listener means any callback still queued on the UI thread
                        // finds none and does nothing.
                        listener = null;
                    }
                });
            }
        }
    }

    protected abstract ScanResult2 getResponseResult();

    public interface ScanActionListener {
        void onScanActionStart(ScanResult2 result2);

        void onScanActionUpdated(ScanResult2 result2);

        void onScanActionFinish(ScanResult2 result2);

        void onError(ScanResult2 result2);
    }

    public enum ScanActionType {
        /**
         * The type codes do not follow declaration order: SSL is 2 while WIFI_ENCRYPT is 4.
         */
        ACTION_NONE(-1), ACTION_DNS_SAFE(1), ACTION_WIFI_ENCRYPT(4), ACTION_SSL_SAFE(2),
        ACTION_ARP_SAFE(3), ACTION_ROOT_SAFE(5), ACTION_SPITE_APP(6), ACTION_VIRUS(7);

        private int type;

        ScanActionType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

}
