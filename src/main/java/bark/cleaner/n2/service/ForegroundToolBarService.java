/*
 * Keeps an ongoing foreground notification whose custom view shows memory, CPU, storage-clean and
 * battery indicators plus network speeds, each area with its own tap broadcast. onCreate defers
 * setup: setForegroundState builds notificationBuilder and posts the first view, then startRefresh
 * repeats the rebuild every 8000 ms, and the EventBus registration lets screen-off and screen-on
 * events pause and resume it. Both paths build through buildRemoteViews, which lays out widgets
 * inside an inflated but never attached notifyView and turns them into bitmaps. The battery bitmap
 * and percent and the last CPU reading carry over between rebuilds.
 */
package bark.cleaner.n2.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;

import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.MainActivity;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.report.CallerInfo;
import bark.cleaner.report.Logger;
import bark.cleaner.manager.BatterySaveManager;
import bark.cleaner.manager.BatteryMonitor;
import bark.cleaner.manager.NetworkSpeedManager;
import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.util.BatteryUtils;
import bark.cleaner.n2.util.DateUtil;
import bark.cleaner.n2.util.DisplayUtils;
import bark.cleaner.n2.util.IntentHelper;
import bark.cleaner.n2.util.LocaleUtil;
import bark.cleaner.n2.util.MemoryUtil;
import bark.cleaner.n2.util.NumberFormatUtils;
import bark.cleaner.n2.util.ProcessUtils;
import bark.cleaner.n2.util.ResourceUtils;
import bark.cleaner.home.card.BoostCard;
import bark.cleaner.n2.model.event.ScreenOnEvent;
import bark.cleaner.n2.model.event.ScreenOffEvent;
import bark.cleaner.n2.view.CircleProgressBar;
import bark.cleaner.n2.view.PowerBoostProgressBar;

import de.greenrobot.event.EventBus;

public class ForegroundToolBarService extends Service {

    //TimeMillis
    private final int longIntervalMs = 12 * 60 * 60 * 1000;
    /**
     * 30 minutes (1,800,000 ms), the cooldown for the boost and battery alerts; the clean alert
     * waits four times this (2 hours), and the CPU check writes the same 30 minutes out as a
     * literal.
     */
    private final int shortIntervalMs = 30 * 60 * 1000;

    /**
     * Inflated on the first build and never added to a window; it serves only as an offscreen
     * canvas for the battery and CPU widgets.
     */
    private View notifyView;
    /**
     * Last rendered battery bar, reused while the battery percent stays the same.
     */
    private Bitmap batteryBitmap;
    /**
     * Percent the cached battery bar was drawn for; starts at 0.
     */
    private int batteryPercent;
    private int memUsage;
    private int storagePercent;
    /**
     * Previous CPU reading; starts at 0, and a change makes drawCpuCircle invalidate the circle.
     */
    private int lastCpuUsage;
    /**
     * Created once and kept, so stopRefresh removes the same instance that startRefresh scheduled.
     */
    private Runnable updateTask;
    /**
     * Null until setForegroundState(true) runs.
     */
    private NotificationCompat.Builder notificationBuilder;

    public ForegroundToolBarService() {
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Setup runs 500 ms after creation. setForegroundState must come before startRefresh, because
        // the refresh task returns early while notificationBuilder is still null.
        TaskScheduler.schedule(500, new Runnable() {
            @Override
            public void run() {
                setForegroundState(true);
                //init
                startRefresh();
                // Screen events reach the handlers only from here on; earlier ones are not
                // delivered to this service.
                EventBus.getDefault().register(ForegroundToolBarService.this);

            }
        });
        Logger.debug("app_init", CallerInfo.getFileLineMethod(1));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        stopRefresh();
        // Requests a new start of this same service as it goes down, after unregistering and
        // removing its refresh task.
        startService(new Intent(this, ForegroundToolBarService.class));
    }

    /**
     * ScreenOffEvent pauses the periodic rebuild and ScreenOnEvent resumes it; both handlers run on the
     * main thread.
     */
    public void onEventMainThread(ScreenOffEvent event) {
        stopRefresh();
    }

    public void onEventMainThread(ScreenOnEvent event) {
        startRefresh();
    }

    private void setForegroundState(boolean set) {

        if (set) {
            Resources resources = ApplicationEx.getInstance().getResources();
            // Tapping the notification body opens MainActivity.
            PendingIntent mainIntent = PendingIntent.getActivity(this, 0, IntentHelper.createActivityStartIntent(this, MainActivity.class), 0);
            notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ico_notify_small)
                    .setLargeIcon(BitmapFactory.decodeResource(resources,R.drawable.ic_launcher))
                    .setContentTitle(resources.getText(R.string.app_name))
                    .setContentIntent(mainIntent);

            // The first content comes from the same buildRemoteViews that the refresh task uses.
            RemoteViews rvCollapsedView = buildRemoteViews();
            notificationBuilder.setContent(rvCollapsedView);

            notificationBuilder.setPriority(Notification.PRIORITY_MAX);

            Notification notification = notificationBuilder.getNotification();


            // This assignment replaces any flags the builder set, making the notification ongoing
            // and not clearable by the user.
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            // Id 1, or 2 when the language is Turkish (tr); the refresh task repeats this rule, so
            // both post to the same id and each update replaces the notification instead of adding
            // one. Change both together.
            int notifyId = 1;
            if (LocaleUtil.get().getLanguage().equals("tr")) {
                notifyId = 2;
            }
            startForeground(notifyId, notification);

        } else {
            // Leaves foreground state and removes the notification.
            stopForeground(true);
        }
    }

    private void startRefresh() {

        if (updateTask == null) {

            updateTask = new Runnable() {
                @Override
                public void run() {
                    RemoteViews rvCollapsedView = buildRemoteViews();

                    if (notificationBuilder == null) {
                        return;
                    }

                    notificationBuilder.setContent(rvCollapsedView);

                    notificationBuilder.setPriority(Notification.PRIORITY_MAX);

                    Notification notification = notificationBuilder.getNotification();


                    notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                    int notifyId = 1;
                    if (LocaleUtil.get().getLanguage().equals("tr")) {
                        notifyId = 2;
                    }
                    // Calling startForeground with the id already in use replaces the shown
                    // notification with the new content.
                    startForeground(notifyId, notification);

                }
            };

        }
        // No initial delay, then every 8000 ms; each ScreenOnEvent calls this again with the same
        // task instance.
        TaskScheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(0, 8000, updateTask);
    }

    private void stopRefresh() {
        // Removal works by instance, which is why updateTask is kept rather than recreated.
        TaskScheduler.removeScheduledTask(updateTask);
    }

    /**
     * 根据CPU使用率和是否为普通颜色来绘制一张CPU使用率饼状图
     */
    private Bitmap drawCpuCircle(int value, boolean isNormal, boolean needToFinish) {
        // The circle widget lives in the detached notifyView, so it has no size until it is laid
        // out by hand below.
        CircleProgressBar progress = (CircleProgressBar) notifyView.findViewById(R.id.tv_cpu_usage_progress);

        // Normal colours when isNormal, alert colours otherwise, for both the arc and its
        // background track.
        progress.setCirclePaintColor(isNormal ? ResourceUtils.getColor(R.color.color_FF00C8C3) : ResourceUtils.getColor(R.color.color_FFFD5B5B));
        progress.setCircleProgressBgColor(isNormal ? ResourceUtils.getColor(R.color.color_3D56B2BA) : ResourceUtils.getColor(R.color.color_3DE5466C));

        progress.setProgress(value);
        progress.setCircleWidth(DisplayUtils.dp2Px(4));
        // Manual layout at 67 by 58 dp with the top edge at -4 dp, since no parent ever measures
        // this view.
        progress.layout(0, DisplayUtils.dp2Px(-4), DisplayUtils.dp2Px(67), DisplayUtils.dp2Px(54));

        progress.setDrawingCacheEnabled(true);

        // Invalidation is requested only when the reading changed since the last build.
        if (needToFinish) {
            progress.invalidate();
        }

        // createBitmap copies the cache, so the returned bitmap survives the cache being destroyed
        // right after.
        Bitmap bitmap = Bitmap.createBitmap(progress.getDrawingCache(true));
        progress.destroyDrawingCache();
        progress.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * 设置RemoteViews
     */
    private RemoteViews buildRemoteViews() {
        // Brings the app's locale up to date first so the strings read later in this method match
        // the current language.
        LocaleUtil.updateLocaleIfNeed(ApplicationEx.getInstance());
        // A new RemoteViews on every call; the callers pass it to the builder as the whole
        // notification content.
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_foreground_tool_circle_bar_black);

        if (notifyView == null) {
            notifyView = LayoutInflater.from(this).inflate(R.layout.layout_notify_inflate_view, null);
        }

        long total = MemoryUtil.total();
        long avail = MemoryUtil.available();
        long mem = (total - avail);
        int realUsed = 0;
        int keepBoostPromotion = Prefs.getKeepBoostPromotion();

        // Memory used percent: with total 4000 and available 1000, mem is 3000 and realUsed is
        // 3000 * 100 / 4000 = 75. A total of 0 leaves it at 0 and avoids dividing by zero.
        if (total != 0) {
            realUsed = (int) (mem * 100 / total);
            if (keepBoostPromotion != 0) {
                // A non-zero keepBoostPromotion caps the figure; (int)(Math.random() * 1) is
                // always 0, so realUsed 75 with a cap of 60 gives 60.
                realUsed = Math.min(realUsed, keepBoostPromotion) + (int) (Math.random() * 1);
            }

        }

        boolean normalBoost;
        //内存
        int usedPercent = realUsed;
        // Boost alert only when usage is at or above BoostCard.TEMPERATURE_ALERT_LEVEL and at
        // least 30 minutes have passed since last_boost_time; a missing key reads 0, which counts
        // as long ago.
        normalBoost = !(usedPercent >= BoostCard.TEMPERATURE_ALERT_LEVEL && System.currentTimeMillis() - Prefs.getLong("last_boost_time", 0) >= shortIntervalMs);

        //判断今天有没有对toolbar boost做处理
        normalBoost = normalBoost || DateUtil.isToday(Prefs.getLong("toolbar_boost_action_time", 0));

        remoteViews.setImageViewResource(R.id.iv_toolbar_boost, normalBoost ? R.drawable.ico_toolbar_boost_normal : R.drawable.ico_toolbar_boost_red);


        // Resource id 0 clears the warn badge, so the badge shows only in the alert state.
        remoteViews.setImageViewResource(R.id.iv_toolbar_boost_warn, normalBoost ? 0 : R.drawable.ico_toolbar_warn);

        memUsage = realUsed;

        //电池
        boolean normalBattery;
        // Battery alert needs apps in BatterySaveManager.remainingApps and 30 minutes since
        // last_battery_save. The next statement keeps the alert only if boost is normal and the
        // last toolbar boost action is over 30 minutes old, so a boost alert turns the battery
        // back to normal.
        normalBattery = !(BatterySaveManager.remainingApps.size() != 0 && System.currentTimeMillis() - Prefs.getLong("last_battery_save", 0) >= shortIntervalMs);
        normalBattery = !(!normalBattery && normalBoost
                && System.currentTimeMillis() - Prefs.getLong("toolbar_boost_action_time", 0) > shortIntervalMs);
        boolean batteryPref = DateUtil.isToday(Prefs.getLong("toolbar_battery_action_time", 0));

        Bitmap bitmap = null;

        // Starts from the cached bar, which is redrawn only on the first build or when the percent
        // moved, for example from 57 to 56.
        if (batteryBitmap != null) {
            bitmap = batteryBitmap;
        }
        int percent = BatteryMonitor.availBatteryPercent();

        if (batteryPercent != percent || batteryBitmap == null) {
            View batteryView = notifyView.findViewById(R.id.rel_battery_view);
            PowerBoostProgressBar batteryWidget = (PowerBoostProgressBar) batteryView.findViewById(R.id.battery_progress);
            batteryWidget.setMaxProgress(100);


            // Below 30 percent, both the bar and the icon (set on every build, below) turn red.
            if (percent < 30) {
                batteryWidget.setProgressColor(ResourceUtils.getColor(R.color.color_7AFD5B5B));
            } else {
                batteryWidget.setProgressColor(ResourceUtils.getColor(R.color.color_7A00C858));
            }

            //set progress
            batteryWidget.setProgress(percent);

            // UNSPECIFIED specs let the detached view take its natural size, which layout then
            // applies, because nothing else measures it.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            batteryView.measure(widthSpec, heightSpec);
            batteryView.layout(0, 0, batteryView.getMeasuredWidth(), batteryView.getMeasuredHeight());

            batteryView.invalidate();

            // The drawing cache becomes the bar bitmap and is kept in batteryBitmap for later
            // builds.
            batteryView.buildDrawingCache();
            bitmap = batteryView.getDrawingCache();

            batteryBitmap = bitmap;
        }

        // Updated after the comparison above so the next build compares against this reading.
        batteryPercent = percent;

        // If no bitmap came out, the image view stays unset in this fresh RemoteViews.
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.iv_battery_progress, bitmap);
        }
        remoteViews.setImageViewResource(R.id.iv_toolbar_battery, percent < 30 ? R.drawable.ico_toolbar_battery_red : R.drawable.ico_toolbar_battery_normal);

        //清理
        int storagePer = (int) (DisplayUtils.storagePercent());
        boolean normalClean;
        long val = System.currentTimeMillis() - Prefs.getLong("last_junk_clean", 0);
        // Clean alert when storage is not below 30 and at least 4 × 30 minutes (2 hours) have
        // passed since last_junk_clean, for example 45 with the last clean 3 hours ago. The next
        // statement applies the same boost gating as the battery check.
        normalClean = !(!(DisplayUtils.storagePercent() < 30) && val >= shortIntervalMs * 4);
        normalClean = !(!normalClean && normalBoost
                && System.currentTimeMillis() - Prefs.getLong("toolbar_boost_action_time", 0) > shortIntervalMs);
        // A toolbar clean action today forces the normal icon and clears the badge below.
        boolean cleanPref = DateUtil.isToday(Prefs.getLong("toolbar_clean_action_time", 0));

        storagePercent = storagePer;

        remoteViews.setImageViewResource(R.id.iv_toolbar_clean, (normalClean || cleanPref) ? R.drawable.ico_toolbar_clean_normal : R.drawable.ico_toolbar_clean_red);

        remoteViews.setImageViewResource(R.id.iv_toolbar_clean_warn, (normalClean || cleanPref) ? 0 : R.drawable.ico_toolbar_warn);

        
        //CPU
        int realTimeCpuUsage = ProcessUtils.getRealTimeCpuInfoWithFilter();
        
        // CPU alert at 70 or more once 1,800,000 ms (30 minutes) have passed since
        // last_cpu_much_usage_time.
        boolean normalCpu = !(realTimeCpuUsage >= 70 && System.currentTimeMillis() - Prefs.getLong("last_cpu_much_usage_time", 0) >= 1800000L);

        
        boolean needToFinish = false;

        // lastCpuUsage starts at 0, so a first reading of 0 does not invalidate the circle.
        if (lastCpuUsage != realTimeCpuUsage) {
            needToFinish = true;
        }

        
        remoteViews.setImageViewBitmap(R.id.iv_toolbar_cpu_circle, drawCpuCircle(realTimeCpuUsage, normalCpu, needToFinish));
        
        //显示百分比符号
        boolean isTURegion = LocaleUtil.get().getLanguage().equals("tr");

        remoteViews.setTextViewText(R.id.tv_cpu_percent, NumberFormatUtils.formatLocaleInteger(realTimeCpuUsage));
        remoteViews.setTextColor(R.id.tv_cpu_percent, getResources().getColor(normalCpu ? R.color.color_FF00C8C3 : R.color.color_FFFD5B5B));

        remoteViews.setImageViewResource(R.id.iv_toolbar_cpu_warn, normalCpu ? 0 : R.drawable.ico_toolbar_warn);
        //百分比语言区域符号
        remoteViews.setTextViewText(R.id.tv_precent_unit_language_tr, isTURegion ? "%" : null);
        remoteViews.setTextViewText(R.id.tv_precent_unit_language_others, isTURegion ? null : "%");

        // Both percent views take the same colour as the number, so whichever one is visible
        // matches it.
        remoteViews.setTextColor(R.id.tv_precent_unit_language_tr, getResources().getColor(normalCpu ? R.color.color_FF00C8C3 : R.color.color_FFFD5B5B));
        remoteViews.setTextColor(R.id.tv_precent_unit_language_others, getResources().getColor(normalCpu ? R.color.color_FF00C8C3 : R.color.color_FFFD5B5B));
        //给lastCpuUsage赋值
        lastCpuUsage = realTimeCpuUsage;

        //网络波速标注
        String[] downUp = NetworkSpeedManager.instance().getTotalNetworkSpeedString();
        // Element 0 is the download speed text and element 1 the upload text.
        remoteViews.setTextViewText(R.id.tv_toolbar_down_speed, downUp[0]);
        remoteViews.setTextViewText(R.id.tv_toolbar_up_speed, downUp[1]);

        //功能标注
        remoteViews.setTextViewText(R.id.tv_boost, ResourceUtils.getString(R.string.toolbar_boost));
        remoteViews.setTextViewText(R.id.tv_cpu, ResourceUtils.getString(R.string.toolbar_cpu));
        remoteViews.setTextViewText(R.id.tv_clean, ResourceUtils.getString(R.string.toolbar_clean));
        remoteViews.setTextViewText(R.id.tv_battery, ResourceUtils.getString(R.string.toolbar_battery));

        // Each area posts its own broadcast action under its own request code, 1 to 6 here;
        // FLAG_UPDATE_CURRENT lets an existing PendingIntent take the newest extras.
        Intent boostIntent = new Intent("bark.cleaner.n2.action.BOOST");
        PendingIntent boostPendingIntent = PendingIntent.getBroadcast(this, 1, boostIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.layout_boost, boostPendingIntent);

        // Read on every build and sent as org_temperature, so a CPU tap carries the temperature
        // from the latest rebuild.
        int temperature = BatteryUtils.getDeviceTemperature(this);

        Intent tempIntent = new Intent("bark.cleaner.n2.action.CPU");
        tempIntent.putExtra("org_temperature", temperature);
        PendingIntent tempPendingIntent = PendingIntent.getBroadcast(this, 2, tempIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.layout_cpu, tempPendingIntent);

        Intent cleanIntent = new Intent("bark.cleaner.n2.action.CLEAN");
        PendingIntent cleanPendingIntent = PendingIntent.getBroadcast(this, 3, cleanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.layout_clean, cleanPendingIntent);

        Intent securityIntent = new Intent("bark.cleaner.n2.action.SECURITY_SCAN");
        PendingIntent securityPendingIntent = PendingIntent.getBroadcast(this, 4, securityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.layout_security, securityPendingIntent);

        Intent batteryIntent = new Intent("bark.cleaner.n2.action.BATTERY");
        PendingIntent batteryPendingIntent = PendingIntent.getBroadcast(this, 5, batteryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.layout_battery, batteryPendingIntent);

        Intent networkIntent = new Intent("bark.cleaner.n2.action.NETWORK");
        PendingIntent networkPendingIntent = PendingIntent.getBroadcast(this, 6, networkIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.layout_network, networkPendingIntent);

        return remoteViews;
    }
}
