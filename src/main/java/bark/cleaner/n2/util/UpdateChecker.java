/*
 * Compares the version code reported by the update server with the installed app's own version
 * code. Only when the server's code is higher does it ask NotificationHelper to post the update
 * notification. The check runs in a task passed to TaskScheduler.
 */
package bark.cleaner.n2.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.appupdate.sdk.core.UpdateInfo;
import com.appupdate.sdk.core.Updater;

import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.manager.NotificationHelper;

/**
 * Asks the update server for a newer version and, when there is one, posts the update
 * notification.
 */
public class UpdateChecker {
    private static UpdateChecker instance;

    public static synchronized UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    public void checkUpdate(final Context context) {
        // Only the application context is kept, so the task does not hold on to the caller's
        // Activity.
        final Context app = context.getApplicationContext();
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                UpdateInfo info = new Updater(app, ServerConfigUtil.getServerUrl()).checkForUpdate();
                if (info != null && info.getVersionCode() > versionCode(app)) {
                    NotificationHelper.getInstance().sendAppUpdateNotification(info);
                }
            }
        });
    }

    private static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // MAX_VALUE makes the comparison in checkUpdate false for every server version, so no
            // notification is posted when the app's own package cannot be read.
            return Integer.MAX_VALUE;
        }
    }
}
