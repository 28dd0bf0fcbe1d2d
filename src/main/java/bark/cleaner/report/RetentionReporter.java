package bark.cleaner.report;

import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.security.action.ReferrerReportTask;
import bark.cleaner.n2.security.action.RetentionReportTask;
import bark.cleaner.n2.util.DateUtil;

/**
 * Reports, at most once a day each, that the app was opened (retention) and that a screen was
 * used (activity). The day is stored by the tasks' response callbacks on success.
 */
public class RetentionReporter {
    public static void reportRetention() {
        if (Prefs.getInt("retention_day", -1) != DateUtil.getTodayDayInYear()) {
            new RetentionReportTask().start();
        }
    }

    public static void reportActivity() {
        if (Prefs.getInt("activity_day", -1) != DateUtil.getTodayDayInYear()) {
            new ReferrerReportTask().start();
        }
    }
}
