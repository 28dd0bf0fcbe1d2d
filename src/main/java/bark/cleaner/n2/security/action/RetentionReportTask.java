/*
 * Posts the device's ANDROID_ID and today's day of year to the server's "retention" endpoint;
 * RetentionResponseCallback stores the result and tells the optional RetentionFinishListener.
 * setCallback returns the task so it can be chained before start.
 */
package bark.cleaner.n2.security.action;

import android.provider.Settings;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.util.DateUtil;
import bark.cleaner.n2.util.ServerConfigUtil;
import bark.cleaner.report.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class RetentionReportTask extends BaseTask {
    RetentionFinishListener callback;

    public RetentionReportTask setCallback(RetentionFinishListener listener) {
        this.callback = listener;
        return this;
    }

    /** Tells the server the app was used today. */
    @Override
    public void run() {
        JSONObject body = new JSONObject();
        try {
            body.put("android_id", Settings.Secure.getString(ApplicationEx.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
            body.put("day", DateUtil.getTodayDayInYear());
        } catch (JSONException e) {
            Logger.error(e);
        }
        ServerConfigUtil.post("retention", body, new RetentionResponseCallback(this));
    }

    public interface RetentionFinishListener {
        void postFinish(boolean done);
    }
}
