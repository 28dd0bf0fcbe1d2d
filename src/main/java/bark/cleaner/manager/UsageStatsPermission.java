/*
 * Checks whether the app holds the usage-stats app-op and, when it does not, opens the system
 * usage-access settings. The request method relies on the check, which can also require that the
 * foreground package be readable through ForegroundAppMonitor.
 */
package bark.cleaner.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.widget.Toast;

import bark.cleaner.n2.R;
import bark.cleaner.n2.util.StringUtils;
import bark.cleaner.n2.util.ToastUtils;
import bark.cleaner.report.Logger;

public class UsageStatsPermission {

    /**
     * Only AppOpsManager.MODE_ALLOWED counts, so default, ignored or errored modes all read as not
     * allowed. When checkTopActivityRunning is set, a non-empty foreground package must also be
     * readable. Any exception gives false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isStatAccessPermissionAllow(Context context, boolean checkTopActivityRunning) {
        boolean isAllowed = false;
        final String PERMISSION_CHECK_KEY = "android:get_usage_stats";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(PERMISSION_CHECK_KEY, applicationInfo.uid, applicationInfo.packageName);
            isAllowed = (mode == AppOpsManager.MODE_ALLOWED);
            if (isAllowed && checkTopActivityRunning){
                isAllowed =  !StringUtils.isEmpty(ForegroundAppMonitor.getTopActivityWithoutCheckPermission(context));
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return isAllowed;
    }

    /**
     * Returns true when access is already allowed or the settings screen was opened. It returns
     * false only when that screen cannot be started, after showing a toast.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean requestStatAccessPermission(Activity activity){
        boolean result = true;
        if(!isStatAccessPermissionAllow(activity, true)){
            try{
                // The result comes back to the activity's onActivityResult with request code 4096.
                activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS),
                        4096);
            }catch (Exception e){
                ToastUtils.showToast(R.string.system_activity_404_tips,Toast.LENGTH_LONG);
                result = false;
            }
        }
        return result;
    }
}
