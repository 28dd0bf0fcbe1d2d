/*
 * Posts the stored install-referrer fields and today's day of year to the server's "referrer"
 * endpoint; ReferrerResponseCallback handles the reply and reports to the optional
 * ReferrerFinishListener. setCallback returns the task so it can be chained straight into start.
 */
package bark.cleaner.n2.security.action;

import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.util.DateUtil;
import bark.cleaner.n2.util.ServerConfigUtil;
import bark.cleaner.report.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferrerReportTask extends BaseTask {
    ReferrerFinishListener callback;

    public ReferrerReportTask setCallback(ReferrerFinishListener listener) {
        this.callback = listener;
        return this;
    }

    /** Tells the server where the app was installed from (the install referrer's fields). */
    @Override
    public void run() {
        JSONObject body = new JSONObject();
        try {
            // Prefs that were never stored are sent as empty strings.
            body.put("referrer", Prefs.getString("referrer", ""));
            body.put("channel", Prefs.getString("channel", ""));
            body.put("sub_ch", Prefs.getString("sub_ch", ""));
            body.put("day", DateUtil.getTodayDayInYear());
        } catch (JSONException e) {
            Logger.error(e);
        }
        ServerConfigUtil.post("referrer", body, new ReferrerResponseCallback(this));
    }

    public interface ReferrerFinishListener {
        void postFinish(boolean done);
    }
}
