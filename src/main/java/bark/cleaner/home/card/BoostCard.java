/*
 * Drives a scrolling home-screen card that shows memory use as a wave, CPU temperature, battery
 * level and battery-saving count, live network speed, real-time battery drain and the top three
 * battery-consuming apps, and opens the matching detail screen when a row is tapped. doInit builds
 * the views, wires the clicks and registers a connectivity receiver. A repeating UpdateDataTask
 * then samples memory and temperature off the UI thread into atomic fields and posts
 * updateBoostView and updateTemperatureView back to the UI thread. The visibility callbacks start
 * and stop that task, the real-time stats feed and the wave, while pageOnResume refreshes cached
 * lists and can replay the percent animation. Several states switch on a 30-minute window since
 * the last boost, cooling or battery save, read from Prefs.
 */
package bark.cleaner.home.card;

import android.animation.ArgbEvaluator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.BatteryInstantActivity;
import bark.cleaner.n2.activity.BatteryRankActivity;
import bark.cleaner.n2.activity.BatterySaveActivity;
import bark.cleaner.n2.activity.BoostResultActivity;
import bark.cleaner.n2.activity.CoolerActivity;
import bark.cleaner.n2.activity.NetworkStatusActivity;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.manager.RealTimeStatsManager;
import bark.cleaner.manager.BatterySaveManager;
import bark.cleaner.manager.FontHelper;
import bark.cleaner.manager.Prefs;
import bark.cleaner.manager.MemoryCleaner;
import bark.cleaner.manager.ServerConfigManager;
import bark.cleaner.manager.BatteryMonitor;
import bark.cleaner.manager.NetworkSpeedManager;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.report.Logger;
import bark.cleaner.n2.broadcast.NetworkChangeReceiver;
import bark.cleaner.n2.h.page.BasePage;
import bark.cleaner.n2.ad.AdViewConfig;
import bark.cleaner.n2.ad.NativeAdController;
import bark.cleaner.n2.util.Analytics;
import bark.cleaner.n2.util.StringUtils;
import bark.cleaner.n2.util.ToastUtils;
import bark.cleaner.n2.util.PackageUtils;
import bark.cleaner.n2.util.BatteryFormatUtils;
import bark.cleaner.n2.util.BatteryUtils;
import bark.cleaner.n2.util.NetworkUtils;
import bark.cleaner.n2.util.NetworkTypeMap;
import bark.cleaner.n2.util.Dimens;
import bark.cleaner.n2.util.DisplayUtils;
import bark.cleaner.n2.util.NumberFormatUtils;
import bark.cleaner.n2.util.MemoryUtil;
import bark.cleaner.n2.util.ResourceUtils;
import bark.cleaner.n2.util.SpeedFormatter;
import bark.cleaner.n2.util.IntentHelper;
import bark.cleaner.n2.model.event.RealTimeStatsEvent;
import bark.cleaner.model.pojo.ScanItem;
import bark.cleaner.model.pojo.AppEntry;
import bark.cleaner.n2.model.event.BatteryState;
import bark.cleaner.n2.model.event.NetworkState;
import bark.cleaner.n2.model.event.TrafficSummary;
import bark.cleaner.n2.view.BoostColorProgressBar;
import bark.cleaner.n2.view.CircleProgressBar;
import bark.cleaner.n2.view.MainPageScrollView;
import bark.cleaner.n2.view.wave.WaveView;

import com.batterystats.core.StatsManager;
import com.batterystats.model.AppBatteryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class BoostCard extends BasePage implements View.OnClickListener, MainPageScrollView.ScrollListener {
    /**
     * Used as the memory-percentage threshold in updateBoostView: a reading at or above it turns
     * the wave and button red unless a boost happened in the last 30 minutes. It is public, static
     * and not final, so any code can move that line for every card at once. The temperature checks
     * compare against their own literal 60 instead.
     */
    public static int TEMPERATURE_ALERT_LEVEL = 60;

    /**
     * Refilled on a worker thread in pageOnResume and copied into the boost intent in
     * startBoostActivity; both sides lock on the list itself, so every access must hold that
     * monitor.
     */
    private ArrayList<ScanItem> canCleanList = new ArrayList<>();
    /**
     * Refilled under its own lock by getBatterySaveCountText on a worker thread and cloned under
     * the same lock when the battery-save row is tapped, so the list handed to the next screen
     * never changes after the intent is built.
     */
    private ArrayList<ScanItem> batterySaveList = new ArrayList<>();

    /**
     * Set only by onScroll. While true the wave stays hidden, the traffic and real-time stats
     * handlers update the views, and becomeVisible reloads the ad.
     */
    private boolean scrolledDown = false;
    /**
     * Set by BoostCardAd.onAdShow; while it is false, becomeVisible keeps loading and refreshing
     * the ad each time the card appears.
     */
    private boolean adShown;
    /**
     * Inflated in init with no parent and handed to the scroll view; most rows of the card are
     * looked up through it rather than through findViewById.
     */
    private ViewGroup cardRootView;

    private MainPageScrollView scrollView;
    private NativeAdController adView;
    private WaveView waveView;
    private BoostColorProgressBar batteryProgress;
    private BoostColorProgressBar batteryBestProgress;
    private TextView downSpeedView;
    private TextView upSpeedView;
    private TextView networkNameView;
    /**
     * Snapshot of the traffic entries from the last TrafficSummary event handled while scrolled
     * down.
     */
    private ArrayList networkSpeedList;
    /**
     * Written either by loadNetworkSpeed, which sums it entry by entry, or by the TrafficSummary
     * handler, which copies the summary's total.
     */
    private long downSpeed;
    private long upSpeed;

    private TextView cpuTempDescView;
    private BoostColorProgressBar temperatureProgress;
    private BoostColorProgressBar temperatureBestProgress;

    /**
     * The atomic fields below are written by updateData on the scheduler's thread and read by
     * UI-thread code, which is why they use atomic holders instead of plain ints and longs.
     */
    private AtomicInteger temperature = new AtomicInteger(0);
    /**
     * Guards showAllAnim so the percent animation plays once; only the replay branch of
     * pageOnResume clears it again.
     */
    private AtomicBoolean animationRunning = new AtomicBoolean(false);
    /**
     * Becomes true as soon as showAllAnim starts; from then on updateBoostView writes the percent
     * text directly and keeps animatedPercent in step with it.
     */
    private AtomicBoolean showPercentText = new AtomicBoolean(false);
    /**
     * Start value of the next percent animation; the replay branch of pageOnResume sets it to 100
     * so the animation runs down from full.
     */
    private AtomicInteger animatedPercent = new AtomicInteger(0);
    private AtomicLong totalMemory = new AtomicLong(0);
    private AtomicLong usedMemory = new AtomicLong(0);
    /**
     * A nonzero value read from Prefs caps the shown memory percent in updateBoostView; zero means
     * no cap.
     */
    private AtomicInteger keepBoostPromotion = new AtomicInteger(0);
    private AtomicInteger memoryPercent = new AtomicInteger(0);

    private BroadcastReceiver networkReceiver;
    /**
     * Once nonzero, updateTemperatureView pins cpuTempDescView to this width on every update; zero
     * leaves the layout width untouched.
     */
    private int tempViewWidth;
    /**
     * One instance, created in init, so the same Runnable can be scheduled by becomeVisible and
     * removed by becomeInVisible and onDestroy.
     */
    private UpdateDataTask updateTask;

    public BoostCard(Activity activity, int layoutId, boolean lazy) {
        super(activity, layoutId, lazy);
    }

    /**
     * The order matters: init inflates and finds the views before bindLifecycle attaches click
     * handlers to them, and the receiver registered last is the one onDestroy unregisters.
     */
    @Override
    protected void doInit() {
        init();
        bindLifecycle();
        registerNetWorkStateChangeReceiver();
    }

    /**
     * Registers on the activity, not the application, so the receiver lives until onDestroy
     * unregisters it; what it does with each connectivity change is inside NetworkChangeReceiver.
     */
    public void registerNetWorkStateChangeReceiver() {
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activityRef.get().registerReceiver(networkReceiver, filter);
    }

    /**
     * Builds the card in a fixed order: inflate and size the card root, hand it to the scroll
     * view, look up every progress bar and text view, then fill them from current data and start
     * the repeating task. The fill calls such as refreshBatterySave and refreshBatteryUsageRank
     * write to the views looked up above, so they must stay after those lookups.
     */
    public void init() {
        scrollView = findViewById(MainPageScrollView.class, R.id.view_suction_card_view);
        scrollView.setListener(this);
        // With a null parent the root's own layout attributes are not applied at inflation;
        // prepareContent below is what attaches the root to the scroll view.
        cardRootView = (ViewGroup) LayoutInflater.from(ApplicationEx.getInstance()).inflate(R.layout.layout_boost_card_root, null);
        // 设置Cardview区域大小
        LinearLayout.LayoutParams stubLayoutParams = (LinearLayout.LayoutParams) cardRootView.findViewById(R.id.layout_stub).getLayoutParams();
        stubLayoutParams.height = Dimens.boostStubHeight;
        cardRootView.findViewById(R.id.layout_stub).setLayoutParams(stubLayoutParams);
        cardRootView.findViewById(R.id.layout_cardview_wrapper).setMinimumHeight(Dimens.cardMinHeight);
        scrollView.prepareContent(this.activityRef.get(), cardRootView);
        scrollView.setShadowBrotherView(findViewById(R.id.shadow_brother_view));
        // The double-brace initializer builds an anonymous HashMap subclass that pairs two stub
        // ids inside the card root with the live wave view and memory button outside it.
        scrollView.bindStubAction(new HashMap<Integer, View>() {
            {
                put(R.id.layout_wave_stub, findViewById(R.id.view_wave));
                put(R.id.tv_memory_desc_stub, findViewById(R.id.tv_memory_desc));
            }
        });
        scrollView.setVerticalScrollBarEnabled(false);
        waveView = findViewById(WaveView.class, R.id.view_wave);
        // The wave starts visible here; becomeInVisible and onScroll switch it off later.
        waveView.onVisibleChanged(View.VISIBLE);
        // The percent text starts at 0, matching animatedPercent, so the first showAllAnim counts
        // up from zero.
        findViewById(TextView.class, R.id.tv_memory_percent).setText(formatPercentText(0));

        // temperature
        temperatureProgress = (BoostColorProgressBar) cardRootView.findViewById(R.id.view_temperature_progressbar);
        // The temperature bar's first level is 60, the same line above which updateTemperatureView
        // paints the temperature red.
        temperatureProgress.setFirstLevel(60);
        temperatureProgress.setFirstProgressColor(ResourceUtils.getColor(R.color.color_7AFFFFFF));
        temperatureProgress.setSecondProgressColor(ResourceUtils.getColor(R.color.color_7AFFFFFF));
        temperatureBestProgress = (BoostColorProgressBar) cardRootView.findViewById(R.id.view_temperature_progressbar_best);
        temperatureBestProgress.setSecondProgressColor(ResourceUtils.getColor(R.color.color_7A00C858));
        cpuTempDescView = (TextView) cardRootView.findViewById(R.id.tv_cpu_temp_des);
        // battery
        batteryProgress = (BoostColorProgressBar) cardRootView.findViewById(R.id.view_battery_progressbar);
        batteryProgress.setSecondProgressColor(ResourceUtils.getColor(R.color.color_7AFFFFFF));
        // Both battery bars start from BatteryMonitor's current percent; BatteryState events
        // overwrite them later.
        batteryProgress.setProgress(BatteryMonitor.getInstance().availBatteryPercent());
        batteryBestProgress = (BoostColorProgressBar) cardRootView.findViewById(R.id.view_battery_progressbar_best);
        batteryBestProgress.setSecondProgressColor(ResourceUtils.getColor(R.color.color_7A00C858));
        batteryBestProgress.setProgress(BatteryMonitor.getInstance().availBatteryPercent());

        downSpeedView = (TextView) cardRootView.findViewById(R.id.down_network_speed_txt);
        upSpeedView = (TextView) cardRootView.findViewById(R.id.up_network_speed_txt);
        networkNameView = (TextView) cardRootView.findViewById(R.id.tv_network_name);

        refreshBatterySave();
        reserved();
        loadNetworkSpeed();

        refreshBatteryUsageRank();
        // The null check keeps a repeated init from creating and scheduling a second task; the
        // task starts at once and then repeats every 2000 ms.
        if (updateTask == null) {
            updateTask = new UpdateDataTask();
            TaskScheduler.scheduleTaskAtFixedRateIncludingTaskRunningTime(0, 2000, updateTask);
        }
        // loadAd does nothing unless the card is visible and the server enables the ad, so this
        // call can be a no-op on first build.
        loadAd();

        // The listed ids are text views under getView() that share the same font treatment,
        // including the three rank name and percent rows.
        FontHelper.setFontTypeTransation(getView(), new int[]{
                R.id.tv_app_num,
                R.id.tv_cpu_temp,
                R.id.tv_memory_percent,
                R.id.tv_memory_desc,
                R.id.tv_app_des,
                R.id.tv_ram_des,
                R.id.tv_cpu_temp_des,

                R.id.down_network_speed_txt,
                R.id.up_network_speed_txt,
                R.id.tv_network_name,

                R.id.tv_instant_battery_title,
                R.id.tv_boost_power,
                R.id.tv_boost_drain,
                R.id.tv_boost_instant_battery_check,
                R.id.tv_realtime_power,
                R.id.tv_realtime_drain,

                R.id.tv_battery_usage_rank,
                R.id.tv_battery_rank_app_name_0,
                R.id.tv_battery_rank_app_name_1,
                R.id.tv_battery_rank_app_name_2,
                R.id.tv_battery_rank_app_percent_0,
                R.id.tv_battery_rank_app_percent_1,
                R.id.tv_battery_rank_app_percent_2,
                R.id.tv_battery_rank_view_more,

                R.id.tv_network_security,
                R.id.tv_network_security_more,
                R.id.tv_network_name_title,
        });
    }

    /**
     * Routes taps on the seven listed views to onClick; an id added here needs a matching case in
     * onClick or the tap does nothing.
     */
    private void bindLifecycle() {
        int[] clickViews = new int[]{
                R.id.layout_cpu_cooler,
                R.id.layout_battery_save,
                R.id.layout_network_security,
                R.id.view_wave,
                R.id.tv_memory_desc,
                R.id.layout_draining_battery,
                R.id.layout_boost_card_battery_usage_rank
        };
        bindClicks(clickViews, this);
    }

    /**
     * Creates the ad controller at most once; later calls with adView already set fall straight
     * through, and becomeVisible refreshes the existing controller instead.
     */
    private void loadAd() {
        if (adView == null && ServerConfigManager.getInstance().isMainBoostAdEnable() && visible) {
            adView = new NativeAdController(
                    new BoostCardAd(getView(),
                            "",
                            "YOUR_ADMOB_AD_UNIT_ID",
                            2,
                            "",
                            false));
            adView.setRefreshWhenClicked(true);
            adView.refreshAD();
        }
    }

    /**
     * Ad layout settings for this card: its own native layout, 8 dp side margins and 24 dp media
     * padding, plus recording when an ad is actually shown.
     */
    private class BoostCardAd extends AdViewConfig {

        public BoostCardAd(View containerView, String fbKey, String admobKey, int admobType, String adTag, boolean banner) {
            super(containerView, fbKey, admobKey, admobType, adTag, banner);
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_big_boost_result;
        }

        @Override
        public int getAdViewMarginLeft() {
            return DisplayUtils.dp2Px(8);
        }

        @Override
        public int getAdViewMarginRight() {
            return DisplayUtils.dp2Px(8);
        }

        @Override
        public int getMediaViewPaddingLeft() {
            return DisplayUtils.dp2Px(24);
        }

        @Override
        public int getMediaViewPaddingRight() {
            return DisplayUtils.dp2Px(24);
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            // Once set, becomeVisible stops reloading the ad unless the card is scrolled down.
            adShown = true;
        }
    }

    /**
     * The real-time stats feed starts at once, even before init; everything touching views waits
     * for didInit. The task is rescheduled every 2000 ms here and removed again in
     * becomeInVisible, so sampling runs only while the card is visible.
     */
    @Override
    public void becomeVisible() {
        super.becomeVisible();
        RealTimeStatsManager.getInstance().startRealTimeStats(this);
        if (didInit()) {
            // Reloads when no ad has been shown yet or when the card is scrolled down; otherwise
            // the ad already on screen is kept.
            if (!adShown || scrolledDown) {
                loadAd();
                if (adView != null) {
                    adView.refreshAD();
                }
            }
            // The wave comes back only when the card is at its unscrolled position, since onScroll
            // hides it while scrolled down.
            if (!scrolledDown) {
                waveView.onVisibleChanged(View.VISIBLE);
            }
            refreshBatterySave();
            updateTemperatureView();
            TaskScheduler.scheduleTaskAtFixedRateIncludingTaskRunningTime(0, 2000, updateTask);
        }
    }

    /**
     * Mirrors becomeVisible: stops the stats feed, hides the wave and removes the task so no
     * sampling or UI posting happens while hidden.
     */
    @Override
    public void becomeInVisible() {
        super.becomeInVisible();
        RealTimeStatsManager.getInstance().stopRealTimeStats(this);
        if (didInit()) {
            waveView.onVisibleChanged(View.GONE);
            TaskScheduler.removeScheduledTask(updateTask);
        }
    }

    @Override
    public void pageOnResume() {
        super.pageOnResume();
        if (didInit()) {
            // Refreshes canCleanList on a worker thread so startBoostActivity hands the latest
            // scan to the boost screen.
            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {
                    // The scan runs before the lock is taken, so the monitor that
                    // startBoostActivity needs is held only for the clear and copy.
                    ArrayList<ScanItem> canCleanSet = MemoryCleaner.getInstance().getCanCleanList(true, true);
                    synchronized (canCleanList) {
                        canCleanList.clear();
                        canCleanList.addAll(canCleanSet);
                    }
                }
            });
        }
        if (didInit()) {
            // Replay branch: when boost_show_main_anim is set, the wave jumps to 100 percent in
            // red and both animation guards are cleared, so showAllAnim below animates down from
            // 100 to the current memoryPercent and, because the flag is still set, also plays the
            // button transition and the red-to-green wave sweep before clearing the flag. For
            // example, with memoryPercent 72 the text and wave run from 100 to 72 over one second.
            if (Prefs.getBoolean("boost_show_main_anim", false)) {
                animatedPercent.set(100);
                waveView.setProgress(animatedPercent.get());
                waveView.setAboveWaveColor(ResourceUtils.getColor(R.color.color_FFE54646));
                waveView.setBelowWaveColor(ResourceUtils.getColor(R.color.color_FF4C323B));
                findViewById(TextView.class, R.id.tv_memory_desc).setBackgroundResource(R.drawable.btn_red_selector_round100dp);
                animationRunning.set(false);
                showPercentText.set(false);

                findViewById(TextView.class, R.id.tv_memory_percent).setText(formatPercentText(animatedPercent.get()));
            }
            refreshBatterySave();
            updateTemperatureView();
            reserved();
            refreshBatteryUsageRank();
            showAllAnim();
        }
    }

    /**
     * Removes the repeating task, then unregisters the receiver; nulling the field keeps a second
     * onDestroy from unregistering again, which Android rejects with an IllegalArgumentException.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskScheduler.removeScheduledTask(updateTask);
        if (networkReceiver != null) {
            activityRef.get().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * Every branch starts its screen through a delayed task (150 ms or 200 ms) rather than
     * immediately; the wave and memory button share the boost path.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_wave:
                startBoostActivity();
                break;
            case R.id.tv_memory_desc:
                startBoostActivity();
                break;
            case R.id.layout_cpu_cooler:
                startCoolerActivity();
                break;
            case R.id.layout_battery_save: {
                // The lock covers the clone, so a refill running in getBatterySaveCountText cannot
                // change the list while it is copied into the intent.
                synchronized (batterySaveList) {
                    final Intent intent = IntentHelper.createActivityStartIntent(this.activityRef.get(), BatterySaveActivity.class);
                    intent.putExtra("parent_type", "\u7701\u7535\u9875\u9762-\u9996\u9875\u6309\u94ae");
                    intent.putExtra("app_list", (ArrayList) batterySaveList.clone());
                    // The battery-save screen starts after 150 ms, the other rows after 200 ms.
                    TaskScheduler.scheduleTaskOnUiThread(150, new Runnable() {
                        @Override
                        public void run() {
                            ((Activity) activityRef.get()).startActivity(intent);
                        }
                    });
                    break;
                }
            }
            case R.id.layout_network_security: {
                startNetworkStatusActivity();
                break;
            }
            case R.id.layout_draining_battery: {
                final Intent intent = IntentHelper.createActivityStartIntent(this.activityRef.get(), BatteryInstantActivity.class);
                intent.putExtra("parent_type", "\u5b9e\u65f6\u8017\u7535-\u4e3b\u9875");
                TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) activityRef.get()).startActivity(intent);
                    }
                });
                break;
            }
            case R.id.layout_boost_card_battery_usage_rank: {
                final Intent intent = IntentHelper.createActivityStartIntent(this.activityRef.get(), BatteryRankActivity.class);
                intent.putExtra("parent_type", "\u8017\u7535\u6392\u884c-\u4e3b\u9875");
                TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) activityRef.get()).startActivity(intent);
                    }
                });
                break;
            }
        }
    }

    /**
     * When offline only a long toast appears; otherwise the current network label and the
     * back_to_main flag travel with the intent.
     */
    private void startNetworkStatusActivity() {
        if (!NetworkUtils.isConnected(this.activityRef.get())) {
            ToastUtils.showToast(R.string.scan_need_network_tips, Toast.LENGTH_LONG);
        } else {
            final Intent intent = IntentHelper.createActivityStartIntent(this.activityRef.get(), NetworkStatusActivity.class);
            // Passes whatever label the NetworkState handler last wrote, so it reflects the latest
            // connectivity event rather than a fresh query.
            intent.putExtra("network_currnet_status", networkNameView.getText());
            intent.putExtra("parent_type", "\u5b9e\u65f6\u7f51\u901f-\u4ece\u4e3b\u9875\u5361\u7247\u8fdb\u5165");
            intent.putExtra("back_to_main", true);
            TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
                @Override
                public void run() {
                    ((Activity) activityRef.get()).startActivity(intent);
                }
            });
        }
    }

    /**
     * A named Runnable so the single instance held in updateTask can be removed from the scheduler
     * by identity.
     */
    public class UpdateDataTask implements Runnable {
        @Override
        public void run() {
            updateData();
        }
    }

    /**
     * Samples memory and temperature on the scheduler's thread, stores them in the atomic fields,
     * then posts both view updates to the UI thread.
     */
    public void updateData() {
        this.totalMemory.set(MemoryUtil.total());
        long availableMemory = MemoryUtil.available();
        // Used memory is total minus available: 4,000 total and 1,000 available give 3,000 used,
        // in MemoryUtil's units.
        this.usedMemory.set(this.totalMemory.get() - availableMemory);
        this.keepBoostPromotion.set(Prefs.getKeepBoostPromotion());

        int devTem = BatteryUtils.getDeviceTemperature(activityRef.get());
        int keepTmp = Prefs.getKeepTemperature();
        // A stored kept temperature makes the shown value the lower of the device and kept
        // readings plus a random 0, 1 or 2; device 45 with kept 38 shows 38 to 40. Zero means
        // nothing is kept, so the raw device reading shows.
        if (keepTmp != 0) {
            this.temperature.set(Math.min(devTem, keepTmp) + (int) (Math.random() * 3));
        } else {
            this.temperature.set(devTem);
        }

        // The views may only be touched on the UI thread, so the redraw is posted there instead of
        // run on the sampling thread.
        TaskScheduler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateBoostView();
                updateTemperatureView();
            }
        });
    }

    /**
     * Turns the sampled memory into the wave level, colors, percent text and button label.
     */
    public void updateBoostView() {
        // 内存显示
        boolean optimal;
        long lastOptimalTime = Prefs.getLong("last_boost_time", 0);
        // Within 30 minutes (1,800,000 ms) of the last boost the card counts as optimal: green
        // colors and the optimal label whatever the percent. A stored time of 0 makes the elapsed
        // time huge, so a card never boosted is never optimal.
        if (System.currentTimeMillis() - lastOptimalTime < 1800000L) {
            optimal = true;
        } else {
            optimal = false;
        }
        // A zero total skips the percent and colors, avoiding a division by zero before the first
        // sample; only the labels are written then.
        if (totalMemory.get() != 0) {
            // Multiplying by 100 in long arithmetic before dividing keeps precision: 3,000 used of
            // 4,000 gives 300,000 / 4,000 = 75. Integer division truncates, so 2,999 of 4,000
            // gives 74.
            this.memoryPercent.set((int) (usedMemory.get() * 100 / this.totalMemory.get()));
            if (keepBoostPromotion.get() != 0) {
                // With a kept value of 50 a reading of 75 becomes 50 or 51, because Math.random()
                // * 2 cast to int is 0 or 1.
                memoryPercent.set(Math.min(memoryPercent.get(), keepBoostPromotion.get()) + (int) (Math.random() * 2));
            }
            waveView.setProgress(memoryPercent.get());
            // Green below TEMPERATURE_ALERT_LEVEL (60 unless changed) or when optimal; 75 with no
            // recent boost is red, 45 is green.
            if (memoryPercent.get() < TEMPERATURE_ALERT_LEVEL || optimal) {
                waveView.setAboveWaveColor(ResourceUtils.getColor(R.color.color_FF17E269));
                waveView.setBelowWaveColor(ResourceUtils.getColor(R.color.color_3217E269));
                findViewById(TextView.class, R.id.tv_memory_desc).setBackgroundResource(R.drawable.btn_green_selector_round100dp);
            } else {
                waveView.setAboveWaveColor(ResourceUtils.getColor(R.color.color_FFE54646));
                waveView.setBelowWaveColor(ResourceUtils.getColor(R.color.color_FF4C323B));
                findViewById(TextView.class, R.id.tv_memory_desc).setBackgroundResource(R.drawable.btn_red_selector_round100dp);
            }
            // After the first call this returns without effect, because animationRunning stays set
            // until pageOnResume's replay branch clears it.
            showAllAnim();
            // Once showPercentText is true the text jumps straight to the new value and
            // animatedPercent follows, so a later replay starts from the last value shown.
            if (showPercentText.get())
                findViewById(TextView.class, R.id.tv_memory_percent).setText(formatPercentText(memoryPercent.get()));
            if (showPercentText.get())
                animatedPercent.set(memoryPercent.get());
        }
        // The real button and its stub copy in the scrolled content always get the same label.
        findViewById(TextView.class, R.id.tv_memory_desc).setText(
                optimal ? ResourceUtils.getString(R.string.optimal) : ResourceUtils.getString(R.string.boost_do_boost));
        findViewById(TextView.class, R.id.tv_memory_desc_stub).setText(
                optimal ? ResourceUtils.getString(R.string.optimal) : ResourceUtils.getString(R.string.boost_do_boost));
    }

    /**
     * Fetches the per-app speed list on a worker thread and sums it on the UI thread; entries with
     * down speeds 120 and 30 show a total of 150, and an empty list shows zero for both
     * directions.
     */
    private void loadNetworkSpeed() {
        TaskScheduler.run(new Runnable() {
            public void run() {
                final ArrayList<AppEntry> showList = NetworkSpeedManager.instance().getShowList();
                TaskScheduler.runOnUiThread(new Runnable() {
                    public void run() {
                        // Both totals are reset before summing so they reflect this list alone and
                        // not the last TrafficSummary totals.
                        BoostCard.this.downSpeed = (BoostCard.this.upSpeed = 0);
                        Iterator<AppEntry> iterator = showList.iterator();
                        while (iterator.hasNext()) {
                            AppEntry entry = iterator.next();
                            BoostCard.this.downSpeed += entry.downSpeed;
                            BoostCard.this.upSpeed += entry.upSpeed;
                        }
                        BoostCard.this.downSpeedView.setText(" " + SpeedFormatter.speedToStringForColor(downSpeed, R.color.color_7A00C858));
                        BoostCard.this.upSpeedView.setText(" " + SpeedFormatter.speedToStringForColor(upSpeed, R.color.color_7A00C858));
                    }
                });
            }
        });
    }

    /**
     * Plays the percent count and the wave rise from animatedPercent to memoryPercent, at most
     * once until pageOnResume re-arms it.
     */
    public void showAllAnim() {
        if (!animationRunning.get()) {
            animationRunning.set(true);
            showPercentText.set(true);
            animatePercentText(animatedPercent.get(), memoryPercent.get());
            animateProgress(animatedPercent.get(), memoryPercent.get());
            // The flag is read and cleared here, so the button transition and wave color sweep
            // play once for each time the flag is set.
            if (Prefs.getBoolean("boost_show_main_anim", false)) {
                Prefs.setBoolean("boost_show_main_anim", false);
                playButtonTransition();
                startBoostColorAnimation();
            }
        }
    }

    /**
     * Writes the temperature into the text views and both bars, then chooses the normal or best
     * row and, for the normal row, its color.
     */
    public void updateTemperatureView() {
        findViewById(TextView.class, R.id.tv_cpu_temp).setText(NumberFormatUtils.formatLocaleInteger(temperature.get()));
        findViewById(TextView.class, R.id.tv_cpu_temp_des).setText(NumberFormatUtils.formatLocaleInteger(temperature.get()) + "℃");

        TextView temperatureTextView = findViewById(TextView.class, R.id.tv_cpu_temp_des);
        if (findViewById(TextView.class, R.id.tv_cpu_temp_des).getWidth() == 0
                && temperatureTextView.getWidth() > DisplayUtils.dp2Px(24)) {
            int measureWidth =
                    View.MeasureSpec.makeMeasureSpec(temperatureTextView.getWidth(), View.MeasureSpec.EXACTLY);
            int measureHeight =
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
            temperatureTextView.measure(measureWidth, measureHeight);
            tempViewWidth = temperatureTextView.getWidth();
        }
        // 使用固定宽度
        if (tempViewWidth != 0) {
            // Only reached once tempViewWidth is nonzero; the description view then keeps that
            // fixed width across later updates.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cpuTempDescView.getLayoutParams();
            params.width = tempViewWidth;
            cpuTempDescView.setLayoutParams(params);
        }

        // Both bars take the same value because only one of their rows is visible at a time.
        temperatureProgress.setProgress(temperature.get());
        temperatureBestProgress.setProgress(temperature.get());

        long lastUseCoolerTime = Prefs.getLong("last_cooler_time", 0);
        // Cooler unused for more than 30 minutes, or never used when the stored time is 0, shows
        // the normal row colored by temperature; otherwise the best row replaces it.
        if (System.currentTimeMillis() - lastUseCoolerTime > 1800000L) {
            cardRootView.findViewById(R.id.layout_boost_temperature_best).setVisibility(View.GONE);
            cardRootView.findViewById(R.id.layout_boost_temperature_normal).setVisibility(View.VISIBLE);
            // Strictly above 60 is red: 61 shows red, 60 stays yellow.
            if (temperature.get() > 60) {
                findViewById(TextView.class, R.id.tv_cpu_temp).setTextColor(ResourceUtils.getColor(R.color.color_FFE54646));
                findViewById(ImageView.class, R.id.img_boost_temp_front_bg).setBackgroundResource(R.drawable.ico_boost_temp_red);
                findViewById(ImageView.class, R.id.iv_boost_temperature_bg).setBackgroundResource(R.drawable.ico_boost_red_dot);
                findViewById(TextView.class, R.id.tv_temperature_des).setTextColor(ResourceUtils.getColor(R.color.color_FFE54646));
            } else {
                findViewById(TextView.class, R.id.tv_cpu_temp).setTextColor(ResourceUtils.getColor(R.color.color_E0FFB446));
                findViewById(ImageView.class, R.id.img_boost_temp_front_bg).setBackgroundResource(R.drawable.ico_boost_temp_yellow);
                findViewById(ImageView.class, R.id.iv_boost_temperature_bg).setBackgroundResource(R.drawable.ico_boost_yellow_dot);
                findViewById(TextView.class, R.id.tv_temperature_des).setTextColor(ResourceUtils.getColor(R.color.color_E0FFB446));
            }
        } else {
            cardRootView.findViewById(R.id.layout_boost_temperature_best).setVisibility(View.VISIBLE);
            cardRootView.findViewById(R.id.layout_boost_temperature_normal).setVisibility(View.GONE);
        }
    }

    private void reserved() {
    }

    /**
     * The row is chosen at once on the UI thread, while the count is computed on a worker and
     * posted back, so tv_app_num keeps its old text until the post runs.
     */
    private void refreshBatterySave() {
        final long lastBatterySavedTime = Prefs.getLong("last_battery_save", 0);
        if (System.currentTimeMillis() - lastBatterySavedTime > 1800000L) {
            cardRootView.findViewById(R.id.layout_boost_battery_best).setVisibility(View.GONE);
            cardRootView.findViewById(R.id.layout_boost_battery_normal).setVisibility(View.VISIBLE);
            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {
                    // getBatterySaveCountText may fetch a fresh clean list from
                    // BatterySaveManager, which is why it runs here and not on the UI thread.
                    final String batterySaveCountText = getBatterySaveCountText();
                    TaskScheduler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(TextView.class, R.id.tv_app_num).setText(batterySaveCountText);
                        }
                    });
                }
            });
        } else {
            cardRootView.findViewById(R.id.layout_boost_battery_best).setVisibility(View.VISIBLE);
            cardRootView.findViewById(R.id.layout_boost_battery_normal).setVisibility(View.GONE);
        }
    }

    /**
     * When no apps remain from an earlier save and the last save is over 30 minutes old, a fresh
     * clean list is fetched, stored in batterySaveList for the click handler and counted.
     * Otherwise the size of remainingApps is used, and if that is empty too (a save within 30
     * minutes) the count stays 0. Seven apps give the locale form of 7.
     */
    private String getBatterySaveCountText() {
        String ret = "";
        int cleanListCount = 0;
        if (BatterySaveManager.remainingApps.size() == 0 && System.currentTimeMillis() - Prefs.getLong("last_battery_save", 0)
                > 1800000L) {
            List<ScanItem> saveBatteryList = BatterySaveManager.getInstance().getCleanList();
            synchronized (batterySaveList) {
                batterySaveList.clear();
                batterySaveList.addAll(saveBatteryList);
                cleanListCount = batterySaveList.size();
            }
        } else {
            if (BatterySaveManager.remainingApps.size() != 0) {
                cleanListCount = BatterySaveManager.remainingApps.size();
            }
        }
        // A count of zero or below is shown as the locale-formatted 0.
        if (cleanListCount > 0) {
            ret = NumberFormatUtils.formatLocaleInteger(cleanListCount);
        } else {
            ret = NumberFormatUtils.formatLocaleInteger(0);
        }

        return ret;
    }

    /**
     * Opens the boost result screen with a copy of canCleanList; only the cache handling differs
     * between the two branches.
     */
    public void startBoostActivity() {
        long lastOptimalTime = Prefs.getLong("last_boost_time", 0);
        long delta = System.currentTimeMillis() - lastOptimalTime;
        // More than 30 minutes since the last boost; always true for a card never boosted, since
        // the stored time defaults to 0.
        if (delta > 1800000L) {
            final Intent intent = IntentHelper.createActivityStartIntent(this.activityRef.get(), BoostResultActivity.class);
            intent.putExtra("parent_type", "\u52a0\u901f\u9875\u9762-\u4e3b\u9875");
            synchronized (canCleanList) {
                // A fresh ArrayList copy is taken under the lock, so later refills in pageOnResume
                // don't reach the intent.
                intent.putExtra("intent_data", new ArrayList<ScanItem>(canCleanList));
            }
            TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
                @Override
                public void run() {
                    ((Activity) activityRef.get()).startActivity(intent);
                }
            });
            // The process cache is cleared only when a boost has happened before and over an hour
            // ago: 45 minutes opens the screen without clearing, 90 minutes clears it too. The
            // clear runs now, ahead of the delayed start.
            if (lastOptimalTime != 0 && delta > DateUtils.HOUR_IN_MILLIS) {
                Prefs.processCache.clear();
            }
        } else {
            // Within 30 minutes of the last boost the same screen opens with the same data, and no
            // cache is cleared.
            final Intent intent = IntentHelper.createActivityStartIntent(this.activityRef.get(), BoostResultActivity.class);
            intent.putExtra("parent_type", "\u52a0\u901f\u9875\u9762-\u4e3b\u9875");
            synchronized (canCleanList) {
                intent.putExtra("intent_data", (ArrayList) canCleanList.clone());
            }
            TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
                @Override
                public void run() {
                    ((Activity) activityRef.get()).startActivity(intent);
                }
            });
        }
    }

    /**
     * This follows the same 30-minute and one-hour rules as startBoostActivity, applied to the
     * cooler time and Prefs.serviceCache.
     */
    public void startCoolerActivity() {
        long lastOptimalTime = Prefs.getLong("last_cooler_time", 0);
        long delta = System.currentTimeMillis() - lastOptimalTime;
        if (delta > 1800000L) {

            //未冷却处于最佳状态，走冷却流程
            final Intent intent = IntentHelper.createActivityStartIntent(this.activityRef.get(), CoolerActivity.class);
            intent.putExtra("parent_type", "\u964d\u6e29\u9875\u9762-\u4e3b\u9875");
            // Passes the temperature as currently shown, including any kept-value adjustment made
            // in updateData.
            intent.putExtra("org_temperature", temperature.get());
            TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
                @Override
                public void run() {
                    ((Activity) activityRef.get()).startActivity(intent);
                }
            });
            if (lastOptimalTime != 0 && delta > DateUtils.HOUR_IN_MILLIS) {
                Prefs.serviceCache.clear();
            }
        } else {

            final Intent intent = IntentHelper.createActivityStartIntent(this.activityRef.get(), CoolerActivity.class);
            intent.putExtra("parent_type", "\u964d\u6e29\u9875\u9762-\u4e3b\u9875");
            intent.putExtra("org_temperature", temperature.get());
            TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
                @Override
                public void run() {
                    ((Activity) activityRef.get()).startActivity(intent);
                }
            });
        }
    }

    /**
     * ArgbEvaluator blends each color channel from red to green over 3 seconds; only the upper
     * wave color changes, the lower one stays as last set.
     */
    private void startBoostColorAnimation() {
        int fromColor = ResourceUtils.getColor(R.color.color_FFE54646);
        int toColor = ResourceUtils.getColor(R.color.color_FF17E269);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        valueAnimator.setDuration(3000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer color = (Integer) animation.getAnimatedValue();
                waveView.setAboveWaveColor(color);
            }
        });
        valueAnimator.start();
    }

    /**
     * The int endpoints are boxed and FloatEvaluator yields Float frames; intValue truncates, so
     * 74.6 becomes a level of 74.
     */
    private void animateProgress(int from, int to) {
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new FloatEvaluator(), from, to);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                waveView.setProgress(value.intValue());
            }
        });
        valueAnimator.start();
    }

    /**
     * ofInt yields Integer frames, and each frame rewrites the percent text through
     * formatPercentText.
     */
    private void animatePercentText(int from, int to) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int percent = (int) animation.getAnimatedValue();
                findViewById(TextView.class, R.id.tv_memory_percent).setText(formatPercentText(percent));
            }
        });
        valueAnimator.start();
    }

    /**
     * setBackground arrived in API 16 (JELLY_BEAN), so older releases need setBackgroundDrawable;
     * the transition then runs for 3 seconds.
     */
    private void playButtonTransition() {
        TransitionDrawable transitionDrawable = (TransitionDrawable) ResourceUtils.getDrawable(R.transition.boost_btn_bg_transition);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            findViewById(TextView.class, R.id.tv_memory_desc).setBackgroundDrawable(transitionDrawable);
        } else {
            findViewById(TextView.class, R.id.tv_memory_desc).setBackground(transitionDrawable);
        }
        transitionDrawable.startTransition(3000);
    }

    /**
     * Fills the format_percent string resource with the locale-formatted number, so digits follow
     * the device locale.
     */
    private String formatPercentText(int percent) {
        return String.format(ResourceUtils.getString(R.string.format_percent), NumberFormatUtils.formatLocaleInteger(percent));
    }

    /**
     * True within 30 minutes of the last battery save, boundary included: exactly 1,800,000 ms
     * elapsed still returns true, one more millisecond returns false. A stored time of 0 returns
     * false.
     */
    public static boolean isOptimalForBatterySave() {
        long lastOptimalTime = Prefs.getLong("last_battery_save", 0);
        if (System.currentTimeMillis() - lastOptimalTime > 1800000L) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same 30-minute rule as isOptimalForBatterySave, applied to the last cooler time.
     */
    public static boolean isOptimalForCpuCooler() {
        long lastOptimalTime = Prefs.getLong("last_cooler_time", 0);
        if (System.currentTimeMillis() - lastOptimalTime > 1800000L) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Events that arrive before init are dropped, since the progress bars do not exist yet.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(BatteryState state) {
        int percent = state.batteryPercent();
        if (didInit()) {
            batteryProgress.setProgress(percent);
            batteryBestProgress.setProgress(percent);
        }
    }

    /**
     * Only handled while initialized, visible and scrolled down; it takes the summary's own totals
     * rather than summing the entries, and keeps a shallow clone of the entries.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(final TrafficSummary summary) {
        if (didInit() && visible && scrolledDown) {
            Logger.d("Speedxx", "OnNetworkSpeedDataUpdated: " + summary.totalUpSpeed + " " + summary.totalDownSpeed);
            networkSpeedList = (ArrayList) summary.entries.clone();
            downSpeed = summary.totalDownSpeed;
            upSpeed = summary.totalUpSpeed;
            downSpeedView.setText(" " + SpeedFormatter.speedToStringForColor(downSpeed, R.color.color_7A00C858));
            upSpeedView.setText(" " + SpeedFormatter.speedToStringForColor(upSpeed, R.color.color_7A00C858));
        }
    }

    /**
     * A switch on a String throws NullPointerException when the type is null, so the event must
     * carry one; any value outside the four cases leaves the label unchanged.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(NetworkState data) {
        if (didInit()) {
            switch (data.getNetworkConnectType()) {
                case "connecting":
                    networkNameView.setText(ResourceUtils.getString(R.string.connect_network));
                    break;
                case "connected":
                    // A connected event whose info reports no connection shows the failure label.
                    if (!data.getInfo().isConnected()) {
                        networkNameView.setText(ResourceUtils.getString(R.string.connect_fail_network));
                    } else {
                        // Wi-Fi shows the event's title; other types show NetworkUtils' name for
                        // the type.
                        if (data.getNetworkType() == ConnectivityManager.TYPE_WIFI) {
                            networkNameView.setText(data.getTitle());
                        } else {
                            networkNameView.setText(NetworkUtils.getNetWorkTypeName(activityRef.get(), data.getNetworkType()));
                        }
                    }
                    break;
                case "default":
                    // Types missing from NetworkTypeMap fall back to the disconnected label.
                    if (NetworkTypeMap.typeNames.containsKey(data.getNetworkType())) {
                        networkNameView.setText(NetworkTypeMap.typeNames.get(data.getNetworkType()));
                    } else {
                        networkNameView.setText(R.string.network_disconnect);
                    }
                    break;
                case "scaning":
                    networkNameView.setText(ResourceUtils.getString(R.string.scanning));
                    break;
            }
        }
    }

    /**
     * Only handled while initialized, visible and scrolled down; it ages out the fast-drain mark,
     * then writes the title, power and drain rows.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(RealTimeStatsEvent statsEvent) {
        if (didInit() && visible && scrolledDown) {
            long now = System.currentTimeMillis();
            long lastInstantBatteryTime = Prefs.getLong("last_drain_fast_time", 0);
            // A fast-drain mark 30 minutes old or more, or the 0 default, is wiped so the title
            // falls back to the plain battery text; a mark 10 minutes old keeps the harmful-app
            // tip.
            if (now - lastInstantBatteryTime >= 1800000L) {
                Prefs.setString("draining_fast_package_name", "");
                Prefs.setLong("last_drain_fast_time", 0L);
            }
            String harmfulPackage = Prefs.getString("draining_fast_package_name", "");
            scrollView
                    .findViewById(TextView.class, R.id.tv_instant_battery_title)
                    .setText(StringUtils.isEmpty(harmfulPackage)
                            ? ResourceUtils.getString(R.string.page_battery_instant)
                            : Html.fromHtml(String.format(ResourceUtils.getString(R.string.battery_harmful_app_tips),
                            NumberFormatUtils.formatLocaleInteger(1))));
            // Power and drain come from the event data and are formatted by BatteryFormatUtils
            // before display.
            double power = statsEvent.data.totalPower;
            double drain = statsEvent.data.totalDrain;
            scrollView.findViewById(TextView.class, R.id.tv_realtime_power).setText(BatteryFormatUtils.powerFormat(power));
            scrollView.findViewById(TextView.class, R.id.tv_realtime_drain).setText(BatteryFormatUtils.drainFormat(drain));
        }
    }

    /**
     * Copies the stats list and fills up to three slots in list order; with fewer entries the
     * unused slots are hidden, and an empty list shows the no-data tip and hides the view-more
     * link.
     */
    private void refreshBatteryUsageRank() {
        ArrayList<AppBatteryInfo> topList = new ArrayList<>();
        topList.addAll(StatsManager.getInstance(ApplicationEx.getInstance().getApplicationContext())
                .getStatsData().appStats);

        if (topList.size() > 0) {
            cardRootView.findViewById(R.id.tv_battery_rank_tips_nodata).setVisibility(View.GONE);
            cardRootView.findViewById(R.id.tv_battery_rank_view_more).setVisibility(View.VISIBLE);

            cardRootView.findViewById(R.id.img_battery_rank_app_0).setVisibility(View.VISIBLE);
            AppBatteryInfo info = topList.get(0);
            ((ImageView) cardRootView.findViewById(R.id.img_battery_rank_app_icon_0)).setImageDrawable(
                    PackageUtils.getPackageIcon(info.packageName));
            ((TextView) cardRootView.findViewById(R.id.tv_battery_rank_app_name_0)).setText(
                    PackageUtils.getNameByPackage(info.packageName));
            ((CircleProgressBar) cardRootView.findViewById(R.id.view_battery_consume_circle_bar0)).setProgress(
                    (int) (info.percent * 100));
            ((TextView) cardRootView.findViewById(R.id.tv_battery_rank_app_percent_0)).setText(
                    BatteryFormatUtils.percentFormatPrecise(info.percent, 0));

            // Each later slot is filled only if the list is long enough, and hidden otherwise so
            // stale icons from an earlier call don't remain.
            if (topList.size() > 1) {
                cardRootView.findViewById(R.id.img_battery_rank_app_1).setVisibility(View.VISIBLE);
                AppBatteryInfo info1 = topList.get(1);
                ((ImageView) cardRootView.findViewById(R.id.img_battery_rank_app_icon_1)).setImageDrawable(
                        PackageUtils.getPackageIcon(info1.packageName));
                ((TextView) cardRootView.findViewById(R.id.tv_battery_rank_app_name_1)).setText(
                        PackageUtils.getNameByPackage(info1.packageName));
                ((CircleProgressBar) cardRootView.findViewById(R.id.view_battery_consume_circle_bar1)).setProgress(
                        (int) (info1.percent * 100));
                ((TextView) cardRootView.findViewById(R.id.tv_battery_rank_app_percent_1)).setText(
                        BatteryFormatUtils.percentFormatPrecise(info1.percent, 0));
                if (topList.size() > 2) {
                    cardRootView.findViewById(R.id.img_battery_rank_app_2).setVisibility(View.VISIBLE);
                    AppBatteryInfo info2 = topList.get(2);
                    ((ImageView) cardRootView.findViewById(R.id.img_battery_rank_app_icon_2)).setImageDrawable(
                            PackageUtils.getPackageIcon(info2.packageName));
                    ((TextView) cardRootView.findViewById(R.id.tv_battery_rank_app_name_2)).setText(
                            PackageUtils.getNameByPackage(info2.packageName));
                    ((CircleProgressBar) cardRootView.findViewById(R.id.view_battery_consume_circle_bar2)).setProgress(
                            (int) (info2.percent * 100));
                    ((TextView) cardRootView.findViewById(R.id.tv_battery_rank_app_percent_2)).setText(
                            BatteryFormatUtils.percentFormatPrecise(info2.percent, 0));
                } else {
                    cardRootView.findViewById(R.id.img_battery_rank_app_2).setVisibility(View.GONE);
                }
            } else {
                cardRootView.findViewById(R.id.img_battery_rank_app_1).setVisibility(View.GONE);
                cardRootView.findViewById(R.id.img_battery_rank_app_2).setVisibility(View.GONE);
            }
        } else {
            cardRootView.findViewById(R.id.tv_battery_rank_tips_nodata).setVisibility(View.VISIBLE);
            cardRootView.findViewById(R.id.tv_battery_rank_view_more).setVisibility(View.GONE);

            cardRootView.findViewById(R.id.img_battery_rank_app_0).setVisibility(View.GONE);
            cardRootView.findViewById(R.id.img_battery_rank_app_1).setVisibility(View.GONE);
            cardRootView.findViewById(R.id.img_battery_rank_app_2).setVisibility(View.GONE);
        }
    }

    /**
     * Only user-driven scroll states 4 and 3 change anything; other states and programmatic
     * scrolls leave scrolledDown as it is.
     */
    @Override
    public void onScroll(int scrollY, int scrollState, boolean isUser) {
        // 用户上滑后隐藏波浪动画，回到顶部时恢复
        if (4 == scrollState && isUser) {
            // The analytics event fires only on the transition into the scrolled-down state, not
            // on every further scroll event.
            if (!scrolledDown) {
                Analytics.logEvent("\u52a0\u901f\u4e3b\u9875\u4e0a\u6ed1");
            }
            scrolledDown = true;
            waveView.onVisibleChanged(View.GONE);
        } else if (3 == scrollState && isUser) {
            scrolledDown = false;
            waveView.onVisibleChanged(View.VISIBLE);
        }
    }
}
