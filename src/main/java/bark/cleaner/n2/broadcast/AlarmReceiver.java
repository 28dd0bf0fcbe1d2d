/*
 * Routes app alarm broadcasts to notification, upload or scheduler jobs by their integer
 * alarm_type extra. Types 64, 32 and 16 fire their notification at most once per calendar day:
 * each checks a stored timestamp with DateUtil.isToday, then hands the work to TaskScheduler
 * instead of running it inside onReceive. Type 256 always schedules the scan-result upload, type
 * 128 calls the notification scheduler directly, and any other type is logged as an error.
 */
package bark.cleaner.n2.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bark.cleaner.manager.NotificationHelper;
import bark.cleaner.manager.NotificationScheduler;
import bark.cleaner.manager.Prefs;
import bark.cleaner.manager.UploadScanResultManager;
import bark.cleaner.report.Logger;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.util.DateUtil;

public class AlarmReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Only the app's own alarm action is handled, and other actions are ignored.
    if (intent.getAction().equals("bark.cleaner.n2.action.alarm")) {
      // A missing extra yields 0, which matches no case and falls through to the error log below.
      final int type = intent.getIntExtra("alarm_type", 0);
      switch (type) {
        case 64:
          // A missing preference reads as 0L, an epoch time that is not today, so the first alarm
          // of this type always notifies.
          if (!DateUtil.isToday(Prefs.getLong("last_cpu_much_usage_time", 0L))) {
            TaskScheduler.schedule(0, new Runnable() {
              @Override
              public void run() {
                NotificationHelper.getInstance().responseHighCpuAlarm();
              }
            });
          }
          break;
        case 32:
          if (!DateUtil.isToday(Prefs.getLong("last_battery_save", 0L))) {
            TaskScheduler.schedule(0, new Runnable() {
              @Override
              public void run() {
                NotificationHelper.getInstance().sendOneTapSaveBattery();
              }
            });
          }
          break;
        case 16:
          if (!DateUtil.isToday(Prefs.getLong("last_boost_time", 0))) {
            TaskScheduler.schedule(0, new Runnable() {
              @Override
              public void run() {
                NotificationHelper.getInstance().sendBoostNotification();
              }
            });
          }
          break;

        case 256:
          TaskScheduler.schedule(0, new Runnable() {
            @Override
            public void run() {
              UploadScanResultManager.initAndUpLoad();
            }
          });
          break;

        case 128:
          // Runs synchronously on the receiver's thread, unlike the cases that go through
          // TaskScheduler.
          NotificationScheduler.getInstance().doSecondPassiveActiveJob();
          break;

        default:
          Logger.error(new Exception("unrecognized alarm type:" + type));
          break;
      }

    }
  }
}
