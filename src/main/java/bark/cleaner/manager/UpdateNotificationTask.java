/*
 * Posts the update-available notification as a Runnable, using the context and NotificationManager
 * fields of the helper that created it. Tapping the notification sends a broadcast with a custom
 * action, carrying the update URL and a Google Play flag, instead of starting an activity.
 */
package bark.cleaner.manager;

import android.app.PendingIntent;
import android.content.Intent;
import android.widget.RemoteViews;

import bark.cleaner.n2.R;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.util.Analytics;
import bark.cleaner.n2.util.ResourceUtils;

class UpdateNotificationTask implements Runnable {
    final com.appupdate.sdk.core.UpdateInfo updateInfo;
    final NotificationHelper helper;

    UpdateNotificationTask(NotificationHelper helper, com.appupdate.sdk.core.UpdateInfo updateInfo) {
        this.helper = helper;
        this.updateInfo = updateInfo;
    }

    @Override
    public void run() {
        // The check time is saved first, so it is recorded even if building or posting below
        // throws.
        Prefs.setLong("last_check_notify_time",
                System.currentTimeMillis());
        // Whatever receiver handles this action reads the two extras and decides how to open the
        // update.
        Intent intent = new Intent("bark.cleaner.n2.action.update");
        final String updateUrl = updateInfo.getUrl();
        intent.putExtra("isGooglePlay", updateInfo.isGooglePlay());
        intent.putExtra("updateUrl", updateUrl);
        // getBroadcast with a time-based request code gives each update notice its own
        // PendingIntent.
        PendingIntent pIntent = PendingIntent.getBroadcast(helper.context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        RemoteViews remoteView = new RemoteViews(ApplicationEx.getInstance().getPackageName(), R.layout.layout_notify_common_one_line);
        remoteView.setTextViewText(R.id.tv_notification_content, ResourceUtils
                .getString(R.string.notify_update_found_title));
        remoteView.setTextViewText(R.id.tv_action,
                ResourceUtils
                        .getString(R.string.notification_update));
        remoteView.setImageViewResource(R.id.iv_icon, R.drawable.ic_security_center);

        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(helper.context)
                .setSmallIcon(R.drawable.ico_notify_small)
                .setAutoCancel(true)
                .setContent(remoteView).setContentIntent(pIntent);

        Analytics.onStartSession(ApplicationEx.getInstance());
        Analytics.logEvent("升级提示-通知栏");
        Analytics.onEndSession(ApplicationEx.getInstance());

        // The id is 256, so a newer update notice replaces an older one still shown.
        helper.notificationManager.notify(256, builder.build());
    }
}
