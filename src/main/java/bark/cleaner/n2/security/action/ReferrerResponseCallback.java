/*
 * Handles the reply to the referrer post: a network failure reports false, an HTTP 200 reports
 * true, and a body of exactly "0" also stores today as activity_day and empties the saved
 * referrer. Any other status calls no listener.
 */
package bark.cleaner.n2.security.action;

import okhttp3.Response;

import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.util.DateUtil;

import java.io.IOException;

class ReferrerResponseCallback implements okhttp3.Callback {
    final ReferrerReportTask task;

    ReferrerResponseCallback(ReferrerReportTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        if (task.callback != null) {
            task.callback.postFinish(false);
        }
    }

    @Override
    public void onResponse(okhttp3.Call call, Response response) throws IOException {
        // Any non-200 status falls through, so the listener is never told that the post ended.
        if (200 == response.code()) {
            String rst = response.body().string();
            if (rst.equals("0")) {
                Prefs.setInt("activity_day", DateUtil.getTodayDayInYear());
                Prefs.setString("referrer", "");
            }
            if (task.callback != null) {
                task.callback.postFinish(true);
            }
        }
    }
}
