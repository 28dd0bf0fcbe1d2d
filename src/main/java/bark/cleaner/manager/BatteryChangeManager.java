/*
 * Listens to battery broadcasts for the whole app from the moment the singleton is first created.
 * Each battery change can raise a high-temperature notification, updates whether the device is
 * charging and, on the move from not charging to charging, may launch QuickChargingActivity
 * depending on preferences, the home screen and the lock and cover state from
 * ChargingStateManager. It also records when, and at what percentage, the current AC, USB/wireless
 * or not-charging session began. Low-battery broadcasts raise a notification, and isCharging and
 * isHome expose state that the receiver keeps up to date.
 */
package bark.cleaner.manager;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Build;

import bark.cleaner.home.card.BoostCard;
import bark.cleaner.n2.activity.QuickChargingActivity;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.report.Logger;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class BatteryChangeManager {

    public static String TAG = "BatteryChangeManager";
    private static BatteryChangeManager instance = null;
    /**
     * Start levels are percentages and start times are epoch milliseconds; a level of -1 means no
     * session of that kind is open, and each level is set only once per session so it keeps the
     * session's first reading.
     */
    long acStartLevel = -1;
    long dischargeStartLevel = -1;
    long usbStartLevel = -1;

    long acStartTime = -1;
    long dischargeStartTime = -1;
    long usbStartTime = -1;
    private final int chargeThreshold = 150000;
    private List<String> homePackages = null;
    private boolean charging = false;
    private Context context;
    /**
     * Mirrors the persisted lastChargeStatus pref (1 after a charging or full broadcast, 0 after
     * any other), reloaded on each broadcast so the move into charging is still detected after the
     * process restarts.
     */
    private int lastChargeStatus = 0;

    private BatteryChangeManager() {
        context = ApplicationEx.getInstance();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        // Registering for the sticky ACTION_BATTERY_CHANGED delivers the current battery state to
        // the receiver right away, so the state is filled in as soon as the manager exists.
        context.registerReceiver(batteryReceiver, filter);
    }

    /**
     * Static Singleton Factory method
     *
     */
    public static BatteryChangeManager getInstance() {
        // Creating the instance registers the receiver, so the first call is what starts battery
        // monitoring.
        if (instance != null) {
            return instance;
        }
        instance = new BatteryChangeManager();
        return instance;
    }

    private void handleChargingNote(ApplicationEx app, Context context) {
        // No charging note is shown.
    }

    public boolean isCharging() {
        return this.charging;
    }

    /**
     * Lists the package of every activity that answers a MAIN intent with the HOME category, that
     * is the installed launchers; a package with several such activities appears more than once.
     */
    private List<String> getHomePackages() {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    public boolean isHome() {
        // homePackages is filled only on a move into charging, so before the first one this
        // returns false.
        if (context != null && homePackages != null) {
            // Above API 20 the foreground package comes from usage stats instead of getRunningTasks.
            if(Build.VERSION.SDK_INT>20){
                return homePackages.contains(ForegroundAppMonitor.getTopActivityWithoutCheckPermission(context));
            }
            else{
                // getRunningTasks(1) yields at most the top task, and the package of its top
                // activity is compared against the launchers.
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = ((ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
                if(runningTaskInfos==null)
                    return false;
                return homePackages.contains(runningTaskInfos.get(0).topActivity.getPackageName());
            }

        }
        return false;
    }

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                ApplicationEx app = ApplicationEx.getInstance();

                lastChargeStatus = Prefs.getInt("lastChargeStatus", 0);
                int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
                voltage = intent.getIntExtra("voltage", 0);
                // Above BoostCard's alert level the cooler is offered; the notification keeps its own two-hour limit.
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                if (temperature > BoostCard.TEMPERATURE_ALERT_LEVEL) {
                    NotificationHelper.getInstance().sendHighTemperatureNotification(temperature);
                }

                switch (status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                    case BatteryManager.BATTERY_STATUS_FULL:
                        charging = true;
                        // Only the first charging or full broadcast after a non-charging one runs
                        // this block; later ones read 1 from the pref and skip it.
                        if (lastChargeStatus == 0) {
                            boolean shouldShowDialogCharging;
                            boolean shouldShowPermissionActivity = Prefs.getBoolean("quick_charging", true);

                            // The launcher list is rebuilt here so that isHome below compares
                            // against the launchers installed now.
                            homePackages = getHomePackages();
                            PackageManager mPackageManager = context.getPackageManager();
                            boolean isBoostChargingInstalled = false;
                            try{
                                // getPackageInfo throws when the package is absent, which leaves
                                // the flag false; the charging note is eligible only when that
                                // package is missing and boost_charging_note is false.
                                mPackageManager.getPackageInfo("com.lionmobi.battery", PackageManager.GET_ACTIVITIES);
                                isBoostChargingInstalled = true;
                            }catch (Exception e){
                                // package is not installed
                            }

                            shouldShowDialogCharging = (!isBoostChargingInstalled && !Prefs.getBoolean("boost_charging_note",false));

                            Logger.debug(TAG, "shouldShowNote: "+shouldShowDialogCharging+" isHome:"+ BatteryChangeManager.this.isHome()+" screenLocked:"+ ChargingStateManager.getInstance().isScreenLocked()+" isCoverOpen:"+ ChargingStateManager.getInstance().isCoverOpen());
                            // This branch runs when the user is off the home screen with the
                            // screen unlocked, or whenever isCoverOpen returns false, and it can
                            // lead only to handleChargingNote; otherwise the quick-charging screen
                            // may be launched.
                            if (!BatteryChangeManager.this.isHome()   && (!ChargingStateManager.getInstance().isScreenLocked())
                            || (! ChargingStateManager.getInstance().isCoverOpen())) {
                                if (!shouldShowPermissionActivity && shouldShowDialogCharging) {
                                    handleChargingNote(app, context);
                                }
                            } else {
                                Logger.debug(TAG, "shouldShow: "+shouldShowPermissionActivity);
                                // A launch needs both quick_charging (default true) and
                                // quick_charging_enable (default false); FLAG_ACTIVITY_NEW_TASK is
                                // needed because a receiver's context is not an activity.
                                if (shouldShowPermissionActivity) {
                                    try{
                                        if(Prefs.getBoolean("quick_charging_enable", false)){
                                            Intent quickChargeIntent = new Intent();
                                            quickChargeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            quickChargeIntent.setClass(context, QuickChargingActivity.class);
                                            context.startActivity(quickChargeIntent);
                                        }


                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                } else if (shouldShowDialogCharging) {
                                    handleChargingNote(app, context);
                                }
                            }
                        }

                        // Written after the transition check, so that check still saw the value
                        // left by the previous broadcast.
                        Prefs.setInt("lastChargeStatus", 1);
                        break;
                    default:
                        charging = false;
                        Prefs.setInt("lastChargeStatus", 0);
                        break;
                }

                int level = intent.getIntExtra("level", 100);
                int scale = intent.getIntExtra("scale", 0);

                level *= 100;
                // Percentage of full charge: level is multiplied by 100 before the division, so
                // level 45 with scale 50 gives 4500 / 50 = 90.
                long real = level / scale;
                long cur =  System.currentTimeMillis() ;

                status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);

                // Only CHARGING keeps a charge session open, and the plug type below picks its
                // kind; NOT_CHARGING opens a not-charging session, while unknown, discharging and
                // full close every session.
                boolean isCharging = false;
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        acStartLevel = -1;
                        dischargeStartLevel = -1;
                        usbStartLevel = -1;
                        break;
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        dischargeStartLevel = -1;
                        isCharging = true;
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        acStartLevel = -1;
                        dischargeStartLevel = -1;
                        usbStartLevel = -1;
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        acStartLevel = -1;
                        if (dischargeStartLevel == -1) {
                            dischargeStartLevel = real;
                            dischargeStartTime = cur;
                        }
                        usbStartLevel = -1;
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        acStartLevel = -1;
                        dischargeStartLevel = -1;
                        usbStartLevel = -1;
                        break;
                    default:
                        break;
                }

                if (isCharging) {
                    // A missing plugged extra counts as AC. Each plug type clears the other
                    // sessions, so a switch from AC to USB starts a fresh USB session from the
                    // current level and time.
                    int plugged = intent.getIntExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC);
                    switch (plugged) {
                        case BatteryManager.BATTERY_PLUGGED_AC:
                            if (acStartLevel == -1) {
                                acStartLevel = real;
                                acStartTime = cur;
                            }
                            dischargeStartLevel = -1;
                            usbStartLevel = -1;
                            break;
                        case BatteryManager.BATTERY_PLUGGED_USB:
                        case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                            acStartLevel = -1;
                            dischargeStartLevel = -1;
                            if (usbStartLevel == -1) {
                                usbStartLevel = real;
                                usbStartTime = cur;
                            }
                            break;
                        default:
                            acStartLevel = -1;
                            dischargeStartLevel = -1;
                            usbStartLevel = -1;
                            break;
                    }
                }
            } else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
                NotificationHelper.getInstance().sendBatteryLowPowerNotification();
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null && reason.equals("homekey")) {
                    // home key press is not handled
                }
            }
        }
    };
    /**
     * Last voltage extra from the battery broadcast, in millivolts.
     */
    private int voltage = 0;
}
