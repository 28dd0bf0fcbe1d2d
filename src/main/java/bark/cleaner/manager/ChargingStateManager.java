/*
 * Singleton that watches screen, unlock and flip-cover broadcasts so it can open the quick
 * charging page when the screen turns off while charging. One receiver, registered in the private
 * constructor on the application context, keeps the screen-locked and cover-open flags up to date.
 * Those flags, plus a call-screen check and two preferences, decide whether QuickChargingActivity
 * is started. When the cover is closed, a broadcast asks the page to finish.
 */
package bark.cleaner.manager;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import bark.cleaner.n2.activity.QuickChargingActivity;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.report.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 充电状态的管理类
 */
public class ChargingStateManager {

    /**
     * Created on the first getInstance call; there is no lock around that check.
     */
    private static ChargingStateManager instance = null;

    private Context context;
    // 用于判断是否开盖
    private boolean coverOpen = true;

    /**
     * Set to false in the constructor. When true, the screen-off path returns before the quick
     * charging page can be launched.
     */
    private boolean suppressed = false;

    // 用于判断是否锁屏
    private boolean screenLocked = false;

    /**
     * Handles every action added in the constructor. Screen off sets the locked flag and may
     * launch the page, user-present clears the flag, and the vendor cover actions update
     * coverOpen.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ApplicationEx.getInstance();
            Logger.d("BatteryChangeManager", "screen off");
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // 亮屏时不做处理
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                screenLocked = false;
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Logger.d("BatteryChangeManager", "screen off");
                // Set before the charging and call checks, so the flag records screen-off even
                // when no page is shown.
                screenLocked = true;
                if (!BatteryMonitor.getInstance().isCharging()) {
                    Logger.d("BatteryChangeManager", "screen off111");
                    return;
                }
                Logger.d("BatteryChangeManager", "screen off222");
                if (isCalling() || suppressed) {
                    return;
                }
                Logger.d("BatteryChangeManager", "screen off333");
                // Both preferences must be true for a launch. "quick_charging" defaults to true
                // and "quick_charging_enable" defaults to false, so on a fresh install nothing is
                // launched until the latter is set.
                if (Prefs.getBoolean("quick_charging", true)) {
                    if (coverOpen) {
                        Logger.d("BatteryChangeManager", "screen off444");
                        try {
                            if(Prefs.getBoolean("quick_charging_enable", false)) {
                                Intent quick_charging = new Intent();
                                // The context is the application context rather than an Activity,
                                // so a new task is needed to start the activity from here.
                                quick_charging.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                quick_charging.setClass(context, QuickChargingActivity.class);
                                context.startActivity(quick_charging);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (action.equals("com.samsung.cover.OPEN")) {
                // A missing "coverOpen" extra reads as closed. Closing the cover sends
                // "action_finish_quick_charging" so an open quick charging page can close itself.
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if (!coverOpen) {
                    ChargingStateManager.this.context.sendBroadcast(new Intent("action_finish_quick_charging"));
                }

            } else if (action.equals("com.samsung.ssrm.COVER_OPEN")) {
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if (!coverOpen) {
                    ChargingStateManager.this.context.sendBroadcast(new Intent("action_finish_quick_charging"));
                }

            } else if (action.equals("com.huawei.android.cover.STATE")) {
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if (!coverOpen) {
                }

            } else if (action.equals("com.lge.android.intent.action.ACCESSORY_COVER_EVENT")) {
                // LG reports an int state. Only 0, which is also the default when the extra is
                // missing, counts as open; any other value counts as closed and sends the finish
                // broadcast.
                coverOpen = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0) == 0;
                if (!coverOpen) {
                    ChargingStateManager.this.context.sendBroadcast(new Intent("action_finish_quick_charging"));
                }

            }
        }
    };

    /**
     * Uses the application context so the receiver is not tied to an Activity's lifetime.
     */
    private ChargingStateManager() {
        coverOpen = true;
        suppressed = false;
        context = ApplicationEx.getInstance();

        // 监听屏幕状态与手机解锁事件
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("com.samsung.cover.OPEN");//三星开盖关盖
        filter.addAction("com.samsung.ssrm.COVER_OPEN");
        filter.addAction("com.huawei.android.cover.STATE");//华为开盖关盖
        filter.addAction("com.lge.android.intent.action.ACCESSORY_COVER_EVENT");//LG开盖关盖
        context.registerReceiver(screenReceiver, filter);
    }

    public static ChargingStateManager getInstance() {
        if (instance == null) {
            instance = new ChargingStateManager();
        }
        return instance;
    }

    /**
     * Gathers the packages of every activity that resolves ACTION_CALL and returns true only when
     * the current foreground package is one of them. Both paths return false when nothing can be
     * read.
     */
    public boolean isCalling() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, 1);
        boolean isCallingScreen = false;
        if (context != null && resolves != null) {
            List<String> names = new ArrayList<String>();
            for (ResolveInfo r : resolves) {
                names.add(r.activityInfo.packageName);
            }
            // From API 21 getRunningTasks and the process list show only this app, so the
            // foreground package comes from usage stats.
            if (Build.VERSION.SDK_INT > 20) {
                isCallingScreen = names.contains(ForegroundAppMonitor.getTopActivityWithoutCheckPermission(context));
            } else {
                // getRunningTasks(1) returns at most the top task, and its top activity's package
                // is compared with the dialer packages.
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
                if (runningTaskInfos != null && runningTaskInfos.size() != 0) {
                    isCallingScreen = names.contains(runningTaskInfos.get(0).topActivity.getPackageName());
                }
            }
        }
        return isCallingScreen;
    }

    public boolean isCoverOpen() {
        return coverOpen;
    }

    /**
     * True from screen off until ACTION_USER_PRESENT. Screen on alone does not clear it, so it
     * stays true while the lock screen is showing.
     */
    public boolean isScreenLocked() {
        return screenLocked;
    }
}
