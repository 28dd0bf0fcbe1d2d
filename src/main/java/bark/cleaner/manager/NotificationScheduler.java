package bark.cleaner.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.util.DateUtil;

/**
 * Sets the daily alarms AlarmReceiver answers: 16 boost, 32 battery save, 64 high CPU,
 * 128 the evening junk reminder, 256 the scan-result upload. Each fires once a day at its hour.
 */
public class NotificationScheduler {
    static final String ACTION_ALARM = "bark.cleaner.n2.action.alarm";
    /** {alarm_type, hour of day} */
    static final int[][] ALARMS = {{16, 10}, {64, 15}, {32, 20}, {128, 19}, {256, 3}};
    private static NotificationScheduler instance;
    /** Made with the scheduler, so it hears the pre-scan's result from start-up on. */
    private final NotificationHelper helper = NotificationHelper.getInstance();

    private NotificationScheduler() {
        Context context = ApplicationEx.getInstance();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int[] alarm : ALARMS) {
            long first = DateUtil.getTodayZeroTime() + alarm[1] * AlarmManager.INTERVAL_HOUR;
            if (first < System.currentTimeMillis()) {
                first += AlarmManager.INTERVAL_DAY;
            }
            Intent intent = new Intent(ACTION_ALARM).setPackage(context.getPackageName()).putExtra("alarm_type", alarm[0]);
            PendingIntent operation = PendingIntent.getBroadcast(context, alarm[0], intent, 0);
            alarms.setRepeating(AlarmManager.RTC, first, AlarmManager.INTERVAL_DAY, operation);
        }
    }

    public static synchronized NotificationScheduler getInstance() {
        if (instance == null) {
            instance = new NotificationScheduler();
        }
        return instance;
    }

    /** The evening reminder: the junk found by the pre-scan, when none was cleaned today. */
    public void doSecondPassiveActiveJob() {
        long junk = JunkPreScanManager.getInstance().getLastPreScanJunkSize();
        if (junk > 0 && !DateUtil.isToday(Prefs.getLong("last_junk_clean", 0L))) {
            helper.sendJunkCleanNotification(junk);
        } else {
            JunkPreScanManager.getInstance().tryPreScanJunk();
        }
    }
}
