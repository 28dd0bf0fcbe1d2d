package bark.cleaner.n2.security.action;

public class RetentionReportTask extends BaseTask {
    RetentionFinishListener callback;

    /**
     * Returns this so setting the listener can be chained into start.
     */
    public RetentionReportTask setCallback(RetentionFinishListener listener) {
        this.callback = listener;
        return this;
    }

    @Override
    public void run() {
    }

    public interface RetentionFinishListener {
        void postFinish(boolean done);
    }
}
