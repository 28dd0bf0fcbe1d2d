package bark.cleaner.n2.security.action;

public class ReferrerReportTask extends BaseTask {
    ReferrerFinishListener callback;

    /**
     * Returns this so setting the listener can be chained into start.
     */
    public ReferrerReportTask setCallback(ReferrerFinishListener listener) {
        this.callback = listener;
        return this;
    }

    @Override
    public void run() {
    }

    public interface ReferrerFinishListener {
        void postFinish(boolean done);
    }
}
