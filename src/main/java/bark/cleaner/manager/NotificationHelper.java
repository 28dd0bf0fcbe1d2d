/*
 * Builds and posts the app's status-bar notifications, each behind a one-shot PendingIntent that
 * opens a screen or fires a broadcast. Each sender builds a click Intent with a "parent_type"
 * label and "back_to_main" flag, fills a one-line or two-line RemoteViews layout, logs an
 * analytics event and calls notify with its own fixed id. Most senders do this inside
 * TaskScheduler.run. The per-app senders get their views from private build*Views helpers, which
 * return null when no app name resolves, and then nothing is posted. Throttling state lives in
 * Prefs: a two-hour gap for temperature alerts and a per-day counter for Wi-Fi, battery-drain and
 * network alerts. The single instance registers with the default EventBus when created, so each
 * JunkFoundEvent becomes a junk notification.
 */
package bark.cleaner.manager;

import de.greenrobot.event.EventBus;
import bark.cleaner.n2.model.event.JunkFoundEvent;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.RemoteViews;

import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.report.Logger;
import bark.cleaner.model.pojo.ScanItem;
import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.BatteryInstantActivity;
import bark.cleaner.n2.activity.BatterySaveActivity;
import bark.cleaner.n2.activity.BoostResultActivity;
import bark.cleaner.n2.activity.CoolerActivity;
import bark.cleaner.n2.activity.CpuUsageListActivity;
import bark.cleaner.n2.activity.JunkCleanActivity;
import bark.cleaner.n2.activity.NetworkStatusActivity;
import bark.cleaner.n2.activity.SecurityScanActivity;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.util.Analytics;
import bark.cleaner.n2.util.DateUtil;
import bark.cleaner.n2.util.IntentHelper;
import bark.cleaner.n2.util.LocaleUtil;
import bark.cleaner.n2.util.MemoryUtils;
import bark.cleaner.n2.util.NumberFormatUtils;
import bark.cleaner.n2.util.PackageUtils;
import bark.cleaner.n2.util.ResourceUtils;
import bark.cleaner.n2.util.StringUtils;
import bark.cleaner.n2.util.WifiHelper;

import java.util.List;

public class NotificationHelper {
    /**
     * Created lazily by getInstance and never reset, so every caller shares one instance and one
     * EventBus registration.
     */
    private static NotificationHelper instance = null;
    /**
     * Both fields are read at construction from the application object; UpdateNotificationTask, in
     * the same package, reads them directly, which is why they are package-private.
     */
    Context context = ApplicationEx.getInstance();
    NotificationManager notificationManager = (NotificationManager) ApplicationEx.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

    private NotificationHelper() {
        // Registering here means events are only received after the first getInstance call; a
        // JunkFoundEvent posted earlier is not seen by this class.
        EventBus.getDefault().register(this);
    }

    /** The junk the pre-scan found (JunkPreScanManager), offered for cleaning. */
    public void onEventBackgroundThread(JunkFoundEvent junkFound) {
        // EventBus delivers handlers named onEventBackgroundThread off the main thread. The size
        // is passed on unchanged, and buildJunkViews turns a size of zero or less into no
        // notification.
        sendJunkCleanNotification(junkFound.junkSize);
    }

    /**
     * Double-checked creation. The outer test skips the lock once the instance exists. The inner
     * test stops two threads that both saw null from building two instances, which would also
     * register twice with EventBus. The monitor is the ReceiverManager class object.
     */
    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (ReceiverManager.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;
    }

    public void sendBoostNotification() {
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                Intent intent = IntentHelper.createActivityStartIntent(context, BoostResultActivity.class);
                intent.putExtra("parent_type", "加速页面-通知栏");
                intent.putExtra("back_to_main", true);
                // The request code is the current time cast to int, so each PendingIntent gets its
                // own code and FLAG_UPDATE_CURRENT does not rewrite the extras of an earlier
                // notification still on screen; FLAG_ONE_SHOT lets it be sent only once. Every
                // sender below uses the same pattern.
                PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

                LocaleUtil.updateLocaleIfNeed(ApplicationEx.getInstance());

                RemoteViews remoteView = new RemoteViews(ApplicationEx.getInstance().getPackageName(), R.layout.layout_notify_common_two_line);
                remoteView.setImageViewResource(R.id.iv_icon, R.drawable.ico_notify_boost);
                remoteView.setTextViewText(R.id.tv_title, ResourceUtils.getString(R.string.notify_boost_title));
                remoteView.setTextColor(R.id.tv_title, ResourceUtils.getColor(R.color.color_E04E586A));

                // The shown count never drops below 5. A cleanable list of 3 entries shows 5, and
                // a list of 12 shows 12. The list is fetched with both flags true, the same call
                // responseHighCpuAlarm makes.
                int lockCount = Math.max(5, MemoryCleaner.getInstance().getCanCleanList(true, true).size());
                // Html.fromHtml lets the string resource carry markup around the formatted number.
                remoteView.setTextViewText(R.id.tv_content, Html.fromHtml(String.format(ResourceUtils.getString(R.string.notify_boost_content), NumberFormatUtils.formatLocaleInteger(lockCount))));
                setButtonBackground(remoteView, R.id.tv_action, R.drawable.btn_red_selector_round100dp);
                remoteView.setTextViewText(R.id.tv_action, ResourceUtils.getString(R.string.boost_do_boost));

                android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ico_notify_small)
                        .setAutoCancel(true)
                        .setContent(remoteView).setContentIntent(pIntent);

                Analytics.onStartSession(ApplicationEx.getInstance());
                Analytics.logEvent("通知栏显示-加速");
                Analytics.onEndSession(ApplicationEx.getInstance());

                // The id is fixed at 16, so a new boost notification replaces the one already
                // shown instead of stacking. Every notification kind in this file has its own id,
                // so different kinds can be shown side by side.
                notificationManager.notify(16, builder.build());
            }
        });
    }

    /**
     * Unlike the TaskScheduler-based senders, this one builds and posts on the caller's thread and
     * has no throttling. Each call replaces the notification under id 32.
     */
    public void sendOneTapSaveBattery() {
        Intent intent = IntentHelper.createActivityStartIntent(context, BatterySaveActivity.class);
        intent.putExtra("parent_type", "省电页面-通知栏-一键省电");
        intent.putExtra("back_to_main", true);
        PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        LocaleUtil.updateLocaleIfNeed(ApplicationEx.getInstance());
        LocaleUtil.updateLocaleIfNeed(ApplicationEx.getInstance());
        RemoteViews remoteView = new RemoteViews(
                ApplicationEx.getInstance().getPackageName(),
                R.layout.layout_notify_common_one_line);
        remoteView.setTextViewText(R.id.tv_notification_content, ResourceUtils
                .getString(R.string.notify_save_battery_content));
        remoteView.setTextViewText(R.id.tv_action,
                ResourceUtils
                        .getString(R.string.notify_save_battery_action));
        remoteView.setImageViewResource(R.id.iv_icon,
                R.drawable.ico_notify_battery);

        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ico_notify_small)
                .setAutoCancel(true)
                .setContent(remoteView).setContentIntent(pIntent);

        Analytics.onStartSession(ApplicationEx.getInstance());
        Analytics.logEvent("通知栏显示-一键省电");
        Analytics.onEndSession(ApplicationEx.getInstance());

        notificationManager.notify(32, builder.build());
    }

    public void sendHighTemperatureNotification(final int temperature) {
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                // With the default of 0, the elapsed time equals the current epoch millis, so the
                // first call ever always passes the gap test.
                long lastShown = Prefs.getLong("high_temperature_time",
                        0);
                long time = System.currentTimeMillis() - lastShown;
                // at most once every two hours
                if (time > 7200000L) {

                    Intent intent = IntentHelper.createActivityStartIntent(context,
                            CoolerActivity.class);
                    intent.putExtra("parent_type", "降温頁面-通知栏");
                    intent.putExtra("back_to_main", true);
                    PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
                    LocaleUtil.updateLocaleIfNeed(ApplicationEx.getInstance());
                    RemoteViews remoteView = new RemoteViews(
                            ApplicationEx.getInstance().getPackageName(),
                            R.layout.layout_notify_common_one_line);
                    remoteView.setImageViewResource(R.id.iv_icon,
                            R.drawable.ico_notify_temperature);
                    // The temperature integer goes through locale number formatting before it
                    // fills the content string.
                    remoteView.setTextViewText(
                            R.id.tv_notification_content,
                            Html.fromHtml(String.format(
                                    ResourceUtils
                                            .getString(R.string.notify_cooler_content),
                                    NumberFormatUtils
                                            .formatLocaleInteger(temperature))));
                    remoteView.setTextViewText(R.id.tv_action,
                            ResourceUtils
                                    .getString(R.string.notify_cooler_action));

                    android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ico_notify_small)
                            .setAutoCancel(true)
                            .setContent(remoteView).setContentIntent(pIntent);

                    Analytics.onStartSession(ApplicationEx.getInstance());
                    Analytics.logEvent("通知栏显示-降温通知");
                    Analytics.onEndSession(ApplicationEx.getInstance());

                    notificationManager.notify(64, builder.build());
                    // The time is saved only after notify returns, so an attempt that throws
                    // earlier does not start a new two-hour window.
                    Prefs.setLong("high_temperature_time",
                            System.currentTimeMillis());
                }
            }
        });
    }

    public void sendWifiSecurityCheckNotification(String ssid) {
        // The same per-day cap pattern is used for battery-drain and network alerts, each with its
        // own pair of Prefs keys.
        long lastWifiNotifyTime = Prefs.getLong("last_notification_wifi_check_time", 0);
        // A last time from another day, or the default 0, resets the counter, so the cap starts
        // again each day.
        if(!DateUtil.isToday(lastWifiNotifyTime)) {
            Prefs.setInt("notification_wifi_check_count", 0);
        }
        int count = Prefs.getInt("notification_wifi_check_count", 0);
        // Counts 0, 1 and 2 pass, so at most three Wi-Fi notifications are posted per day. The
        // fourth call that day reads 3 and returns without any effect.
        if(count <= 2) {
            count += 1;
            Prefs.setInt("notification_wifi_check_count", count);
            // Counter and time are saved before anything is built, so this call uses up a daily
            // slot even if building or posting fails later.
            Prefs.setLong("last_notification_wifi_check_time", System.currentTimeMillis());

            Logger.d("wifi", "send notify now ...");

            Intent clickIntent = IntentHelper.createActivityStartIntent(context, SecurityScanActivity.class);
            clickIntent.putExtra("scan_type", 1);
            clickIntent.putExtra("parent_type", "安全扫描-WIFI接入通知点击");
            clickIntent.putExtra("back_to_main", true);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notify_common_two_line);
            remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.ico_notify_wifi);

            // shorten long SSIDs to 20 characters followed by "..."
            String realSsid = WifiHelper.convertValidString(ssid);
            // A 25-character name becomes its first 20 characters plus "...", 23 characters in
            // all. A name of exactly 20 characters is kept whole.
            if (realSsid.length() > 20) {
                realSsid = realSsid.substring(0, 20) + "...";
            }

            remoteViews.setTextViewText(R.id.tv_title, Html.fromHtml(
                    String.format(ResourceUtils.getString(R.string.notify_wifi_check_title), realSsid)));
            remoteViews.setTextColor(R.id.tv_title, ResourceUtils.getColor(R.color.color_E04E586A));
            remoteViews.setTextViewText(R.id.tv_content, ResourceUtils.getString(R.string.notify_wifi_check_content));
            remoteViews.setTextViewText(R.id.tv_action, ResourceUtils.getString(R.string.notify_wifi_check));
            setButtonBackground(remoteViews, R.id.tv_action, R.drawable.btn_red_selector_round100dp);
            // The scan_type extra of 1 on clickIntent tells SecurityScanActivity which scan to
            // run; the installed-app sender passes 16 instead.
            PendingIntent intent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT  | PendingIntent.FLAG_ONE_SHOT);
            android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ico_notify_small)
                    .setAutoCancel(true)
                    .setContent(remoteViews)
                    .setContentIntent(intent);

            Analytics.onStartSession(ApplicationEx.getInstance());
            Analytics.logEvent("通知栏显示-WIFI安全扫描");
            Analytics.onEndSession(ApplicationEx.getInstance());

            // The id is 8, so a newer Wi-Fi notification replaces the one already shown.
            notificationManager.notify(8, builder.build());
        }
    }

    /**
     * Opens the same activity as sendOneTapSaveBattery but with a different parent_type label and
     * id 128, so both can be visible at once. It runs on the caller's thread without throttling.
     */
    public void sendBatteryLowPowerNotification() {
        Intent intent = IntentHelper.createActivityStartIntent(context,
                BatterySaveActivity.class);
        intent.putExtra("parent_type", "省电页面-通知栏-低电量通知");
        intent.putExtra("back_to_main", true);
        PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        LocaleUtil.updateLocaleIfNeed(ApplicationEx.getInstance());
        LocaleUtil.updateLocaleIfNeed(ApplicationEx.getInstance());
        RemoteViews remoteView = new RemoteViews(
                ApplicationEx.getInstance().getPackageName(),
                R.layout.layout_notify_common_one_line);
        remoteView.setTextViewText(R.id.tv_notification_content,
                ResourceUtils.getString(R.string.notify_low_battery_content));
        remoteView.setTextViewText(R.id.tv_action, ResourceUtils
                .getString(R.string.notify_low_battery_action));
        remoteView.setImageViewResource(R.id.iv_icon, R.drawable.ico_notify_battery);

        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ico_notify_small)
                .setAutoCancel(true)
                .setContent(remoteView).setContentIntent(pIntent);

        Analytics.onStartSession(ApplicationEx.getInstance());
        Analytics.logEvent("通知栏显示-低电量通知");
        Analytics.onEndSession(ApplicationEx.getInstance());

        notificationManager.notify(128, builder.build());
    }

    public void sendInstalledAppSecurityCheckNotification(final String packageName) {
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                Intent intent = IntentHelper.createActivityStartIntent(context, SecurityScanActivity.class);
                // scan_type 16 together with package_name points the security scan at the one
                // newly installed package.
                intent.putExtra("scan_type", 16);
                intent.putExtra("package_name", packageName);
                intent.putExtra("parent_type", "安全扫描-新装APP通知点击");
                intent.putExtra("back_to_main", true);
                PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

                // This is null when no app name resolves for the package. In that case no
                // notification is posted and no analytics event is logged.
                RemoteViews remoteView = buildAppCheckViews(packageName);
                if (remoteView != null) {

                    android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ico_notify_small)
                            .setAutoCancel(true)
                            .setContent(remoteView).setContentIntent(pIntent);

                    Analytics.onStartSession(ApplicationEx.getInstance());
                    Analytics.logEvent("通知栏显示-新装APP安全扫描");
                    Analytics.onEndSession(ApplicationEx.getInstance());

                    notificationManager.notify(2048, builder.build());
                }
            }
        });
    }

    public void sendJunkCleanNotification(final long junkSize) {
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                Intent intent = IntentHelper.createActivityStartIntent(context, JunkCleanActivity.class);
                intent.putExtra("parent_type", "垃圾清理-预扫描通知点击");
                intent.putExtra("back_to_main", true);
                PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

                // This is null when junkSize is zero or negative, so an empty pre-scan result
                // posts nothing.
                RemoteViews remoteViews = buildJunkViews(junkSize);
                if (remoteViews != null) {
                    android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ico_notify_small)
                            .setAutoCancel(true)
                            .setContent(remoteViews).setContentIntent(pIntent);

                    Analytics.onStartSession(ApplicationEx.getInstance());
                    Analytics.logEvent("通知栏显示-预扫描通知");
                    Analytics.onEndSession(ApplicationEx.getInstance());

                    // The id is 8192, so repeated pre-scan results replace one another.
                    notificationManager.notify(8192, builder.build());
                }
            }
        });
    }

    public void sendAppUpdateNotification(com.appupdate.sdk.core.UpdateInfo updateInfo) {
        // Building and posting happen in UpdateNotificationTask, which uses this helper's context
        // and NotificationManager.
        TaskScheduler.run(new UpdateNotificationTask(this, updateInfo));
    }

    public void sendBatteryDrainFastNotification(final String packageName) {
        long lastDrainTime = Prefs.getLong("last_notification_battery_drain_time", 0);
        if(!DateUtil.isToday(lastDrainTime)) {
            Prefs.setInt("notification_battery_drain_count", 0);
        }
        int count = Prefs.getInt("notification_battery_drain_count", 0);
        // The daily slot is taken here on the caller's thread, before the task runs. An app whose
        // name does not resolve still uses one of the three daily slots.
        if(count <= 2) {
            count += 1;
            Prefs.setInt("notification_battery_drain_count", count);
            Prefs.setLong("last_notification_battery_drain_time", System.currentTimeMillis());

            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {

                    Intent intent = IntentHelper.createActivityStartIntent(context, BatteryInstantActivity.class);
                    intent.putExtra("parent_type", "实时耗电-快速耗电通知点击");
                    intent.putExtra("back_to_main", true);
                    PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

                    // The helper also saves the draining package name and time to Prefs, but only
                    // after the app name resolves.
                    RemoteViews remoteViews = buildBatteryDrainViews(packageName);
                    if (remoteViews != null) {
                        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.ico_notify_small)
                                .setAutoCancel(true)
                                .setContent(remoteViews).setContentIntent(pIntent);

                        Analytics.onStartSession(ApplicationEx.getInstance());
                        Analytics.logEvent("通知栏显示-快速耗电通知");
                        Analytics.onEndSession(ApplicationEx.getInstance());

                        // The id is 512, so a later draining app replaces the notice about an
                        // earlier one.
                        notificationManager.notify(512, builder.build());
                    }
                }
            });
        }
    }

    public void sendNetWorkOccupantNotification(final String packageName) {
        long lastHighTime = Prefs.getLong("last_notification_network_high_time", 0);
        if(!DateUtil.isToday(lastHighTime)) {
            Prefs.setInt("notification_network_high_count", 0);
        }
        int count = Prefs.getInt("notification_network_high_count", 0);
        // Same three-per-day cap as the Wi-Fi and battery-drain senders, with separate
        // network_high keys.
        if(count <= 2) {
            count += 1;
            Prefs.setInt("notification_network_high_count", count);
            Prefs.setLong("last_notification_network_high_time", System.currentTimeMillis());
            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {
                    Intent intent = IntentHelper.createActivityStartIntent(context, NetworkStatusActivity.class);
                    intent.putExtra("parent_type", "实时网速-消耗网络带宽通知点击");
                    intent.putExtra("back_to_main", true);

                    // The package and time are stored before the views are built, so they are
                    // saved even when the name lookup fails and nothing is posted.
                    Prefs.setString("network_high_use_package_name", packageName);
                    Prefs.setLong("last_high_network_use_time", System.currentTimeMillis());

                    PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

                    RemoteViews remoteViews = buildNetworkViews(packageName);
                    // No app name means no notification. The daily slot and the Prefs values above
                    // stay written.
                    if (remoteViews == null) {
                        return;
                    }
                    android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ico_notify_small)
                            .setAutoCancel(true)
                            .setContent(remoteViews).setContentIntent(pIntent);

                    Analytics.onStartSession(ApplicationEx.getInstance());
                    Analytics.logEvent("通知栏显示-消耗网络带宽通知");
                    Analytics.onEndSession(ApplicationEx.getInstance());

                    notificationManager.notify(1024, builder.build());
                }
            });
        }
    }

    /**
     * There is no throttling here; each call may post under id 16384, replacing the previous one.
     */
    public void responseHighCpuAlarm() {
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                List<ScanItem> list = MemoryCleaner.getInstance().getCanCleanList(true, true);
                // With no cleanable processes there is nothing to name, so nothing is posted.
                if (list.size() == 0) {
                    return;
                }
                // pick the non-system app that uses the most memory
                long maxMemory = 0;
                String maxMemoryPkg = "";
                for (ScanItem item : list) {
                    if (!PackageUtils.isSystemApp(item.name)) {
                        // The memory size is written into item.memorySize, looked up by item.pid.
                        // System apps are skipped and keep their old size.
                        item.memorySize = MemoryUtils.getMemorySizebyPid(ApplicationEx
                                .getInstance(), item.pid);

                        // The comparison is strict, so ties keep the earlier item. An item
                        // reporting 0 is never chosen, so if every non-system item reports 0, or
                        // all items are system apps, maxMemoryPkg stays empty and no notification
                        // follows.
                        if (item.memorySize > maxMemory) {
                            maxMemory = item.memorySize;
                            maxMemoryPkg = item.name;
                        }
                    }
                }

                if (!StringUtils.isEmpty(maxMemoryPkg)) {
                    Intent intent = IntentHelper.createActivityStartIntent(context, CpuUsageListActivity.class);
                    intent.putExtra("parent_type", "实时cpu-cpu高耗通知点击");
                    intent.putExtra("back_to_main", true);

                    PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

                    // The package with the largest memory figure is the one named in the
                    // notification.
                    RemoteViews remoteViews = buildCpuViews(maxMemoryPkg);
                    if (remoteViews == null) {
                        return;
                    }
                    android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ico_notify_small)
                            .setAutoCancel(true)
                            .setContent(remoteViews).setContentIntent(pIntent);

                    Analytics.onStartSession(ApplicationEx.getInstance());
                    Analytics.logEvent("通知栏显示-cpu高耗通知");
                    Analytics.onEndSession(ApplicationEx.getInstance());

                    notificationManager.notify(16384, builder.build());
                    // The chosen package and time go to Prefs only after a successful post; an
                    // unresolved app name returns above without writing them.
                    Prefs.setLong("last_cpu_much_usage_time", System.currentTimeMillis());
                    Prefs.setString("cpu_high_use_package_name", maxMemoryPkg);
                }
            }
        });
    }

    /**
     * Returns null when the package has no app name, which the caller takes as "post nothing".
     */
    private RemoteViews buildAppCheckViews(String packageName) {
        String appName = PackageUtils.getNameByPackage(packageName, false);
        if (StringUtils.isEmpty(appName)) {
            return null;
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notify_common_two_line);
        remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.ico_notify_security);
        remoteViews.setTextViewText(R.id.tv_title, Html.fromHtml(String.format(ResourceUtils.getString(R.string.notify_app_check_title), appName)));
        remoteViews.setTextViewText(R.id.tv_content, ResourceUtils.getString(R.string.notify_app_check_content));
        remoteViews.setTextColor(R.id.tv_content, ResourceUtils.getColor(R.color.color_8F4E586A));
        remoteViews.setTextViewText(R.id.tv_action, ResourceUtils.getString(R.string.notify_security_check));
        // RemoteViews applies its actions in order, so this app-icon bitmap is set after the
        // default security drawable and is what the icon view ends up with.
        remoteViews.setImageViewBitmap(R.id.iv_icon, PackageUtils.getPackageBitmapIcon(packageName));
        return remoteViews;
    }

    /**
     * The zero-or-negative check comes first, so no layout is built and no locale update runs for
     * an empty result.
     */
    private RemoteViews buildJunkViews(long junkSize) {
        if (junkSize <= 0) {
            return null;
        }
        LocaleUtil.updateLocaleIfNeed(ApplicationEx.getInstance());

        RemoteViews remoteViews = new RemoteViews(ApplicationEx.getInstance().getPackageName(), R.layout.layout_notify_common_two_line);
        remoteViews.setTextColor(R.id.tv_title, ResourceUtils.getColor(R.color.color_E04E586A));
        remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.ico_notify_cleaner);
        remoteViews.setTextViewText(R.id.tv_action, ResourceUtils.getString(R.string.clean));
        setButtonBackground(remoteViews, R.id.tv_action, R.drawable.btn_green_selector_round100dp);
        // The byte count is formatted as a file size before it fills the HTML-capable title.
        remoteViews.setTextViewText(R.id.tv_title, Html.fromHtml(String.format(ResourceUtils.getString(R.string.notify_junk_pre_scan),
                NumberFormatUtils.formatFileSize(context, junkSize, true))));
        remoteViews.setTextColor(R.id.tv_content, ResourceUtils.getColor(R.color.color_8F4E586A));
        remoteViews.setTextViewText(R.id.tv_content, ResourceUtils.getString(R.string.notify_junk_pre_scan_content));
        return remoteViews;
    }

    /**
     * The name lookup comes before the Prefs writes, so an unresolvable package leaves the stored
     * draining package and time untouched.
     */
    private RemoteViews buildBatteryDrainViews(String packageName) {
        LocaleUtil.updateLocaleIfNeed(ApplicationEx.getInstance());

        String appName = PackageUtils.getNameByPackage(packageName, false);
        if (StringUtils.isEmpty(appName)) {
            return null;
        }

        // These two values are written each time the views are built successfully, which happens
        // right before the caller posts.
        Prefs.setString("draining_fast_package_name", packageName);
        Prefs.setLong("last_drain_fast_time", System.currentTimeMillis());

        RemoteViews remoteViews = new RemoteViews(ApplicationEx
                .getInstance().getPackageName(),
                R.layout.layout_notify_common_two_line);
        remoteViews.setTextViewText(R.id.tv_title, ResourceUtils
                .getString(R.string.notify_battery_harmful_title));
        remoteViews.setTextColor(R.id.tv_title, ResourceUtils.getColor(R.color.color_E04E586A));
        remoteViews
                .setTextViewText(
                        R.id.tv_content,
                        Html.fromHtml(String.format(
                                ResourceUtils
                                        .getString(R.string.notification_battery_harmful_app_tips),
                                appName)));
        remoteViews.setTextColor(R.id.tv_content, ResourceUtils.getColor(R.color.color_8F4E586A));
        // The drained app's own icon is used here rather than a fixed drawable.
        remoteViews.setImageViewBitmap(R.id.iv_icon,
                PackageUtils.getPackageBitmapIcon(packageName));
        remoteViews.setTextViewText(R.id.tv_action, ResourceUtils.getString(R.string.stop));
        setButtonBackground(remoteViews, R.id.tv_action, R.drawable.btn_red_selector_round100dp);
        return remoteViews;
    }

    /**
     * Same shape as buildBatteryDrainViews, with network strings and no Prefs writes. The caller
     * stores the package itself.
     */
    private RemoteViews buildNetworkViews(String packageName) {
        LocaleUtil.updateLocaleIfNeed(ApplicationEx.getInstance());

        String appName = PackageUtils.getNameByPackage(packageName, false);
        if (StringUtils.isEmpty(appName)) {
            return null;
        }

        RemoteViews remoteViews = new RemoteViews(ApplicationEx
                .getInstance().getPackageName(), R.layout.layout_notify_common_two_line);
        remoteViews.setTextViewText(R.id.tv_title, ResourceUtils.getString(R.string.notify_network_harmful_title));
        remoteViews.setTextColor(R.id.tv_title, ResourceUtils.getColor(R.color.color_E04E586A));
        remoteViews
                .setTextViewText(
                        R.id.tv_content,
                        Html.fromHtml(String.format(
                                ResourceUtils
                                        .getString(R.string.notify_network_harmful_app_tips),
                                appName)));
        remoteViews.setTextColor(R.id.tv_content, ResourceUtils.getColor(R.color.color_8F4E586A));
        remoteViews.setImageViewBitmap(R.id.iv_icon, PackageUtils.getPackageBitmapIcon(packageName));
        remoteViews.setTextViewText(R.id.tv_action, ResourceUtils.getString(R.string.stop));
        // Does the same as setButtonBackground, written inline.
        remoteViews.setInt(R.id.tv_action, "setBackgroundResource", R.drawable.btn_red_selector_round100dp);

        return remoteViews;
    }

    /**
     * The icon is the fixed CPU drawable rather than the app's bitmap; only the content line names
     * the app.
     */
    private RemoteViews buildCpuViews(String packageName) {
        LocaleUtil.updateLocaleIfNeed(ApplicationEx.getInstance());

        String appName = PackageUtils.getNameByPackage(packageName, false);
        if (StringUtils.isEmpty(appName)) {
            return null;
        }

        RemoteViews remoteViews = new RemoteViews(ApplicationEx
                .getInstance().getPackageName(), R.layout.layout_notify_common_two_line);
        remoteViews.setTextViewText(R.id.tv_title, ResourceUtils.getString(R.string.notify_cpu_harmful_title));
        remoteViews.setTextColor(R.id.tv_title, ResourceUtils.getColor(R.color.color_E04E586A));
        remoteViews
                .setTextViewText(
                        R.id.tv_content,
                        Html.fromHtml(String.format(
                                ResourceUtils
                                        .getString(R.string.notify_cpu_harmful_app_tips),
                                appName)));
        remoteViews.setTextColor(R.id.tv_content, ResourceUtils.getColor(R.color.color_8F4E586A));
        remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.ico_notify_cpu);
        remoteViews.setTextViewText(R.id.tv_action, ResourceUtils.getString(R.string.stop));
        remoteViews.setInt(R.id.tv_action, "setBackgroundResource", R.drawable.btn_red_selector_round100dp);

        return remoteViews;
    }

    /**
     * A notification layout lives in another process, so view methods cannot be called on it
     * directly. setInt records a call to the named method with an int argument, and that call is
     * replayed when the layout is inflated.
     */
    private void setButtonBackground(RemoteViews remoteViews, int viewId, int drawableId) {
        remoteViews.setInt(viewId, "setBackgroundResource", drawableId);
    }
}
