/*
 * Shows a detail page for one package in one of three modes, chosen by the "detail_type" intent
 * extra: 1 is battery, 2 is network and 3 is CPU. onCreate reads the extras, builds the views,
 * starts the ad and the live-stats feed, and subscribes to EventBus; onDestroy undoes the
 * subscription, the stats feed and the CPU sampler. Battery and network figures arrive as
 * RealTimeStatsEvent and TrafficSummary posts on the main thread, while CPU and memory come from
 * cpuTask every 3 seconds. Per-mode high-use flags are package names stored in Prefs; they set the
 * tag, and refreshState clears them on resume once the package is stopped.
 */
package bark.cleaner.n2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.manager.Prefs;
import bark.cleaner.manager.RealTimeStatsManager;
import bark.cleaner.model.pojo.AppEntry;
import bark.cleaner.model.pojo.AppItem;
import bark.cleaner.n2.R;
import bark.cleaner.n2.ad.AdViewConfig;
import bark.cleaner.n2.ad.NativeAdController;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.model.event.RealTimeStatsEvent;
import bark.cleaner.n2.model.event.TrafficSummary;
import bark.cleaner.n2.util.BatteryFormatUtils;
import bark.cleaner.n2.util.MemoryUtils;
import bark.cleaner.n2.util.NumberFormatUtils;
import bark.cleaner.n2.util.PackageUtils;
import bark.cleaner.n2.util.ProcessUtils;
import bark.cleaner.n2.util.ResourceUtils;
import bark.cleaner.n2.util.SpeedFormatter;

import com.batterystats.model.AppBatteryInfo;

import de.greenrobot.event.EventBus;

import java.util.Iterator;

public class AppDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView powerText;
    private TextView drainText;
    private TextView speedDownText;
    private TextView speedUpText;
    private TextView cpuText;
    private TextView memoryText;
    private TextView tagView;
    private TextView tagStoppedView;
    private TextView tagBackgroundView;
    private TextView stopButton;
    private TextView uninstallButton;
    /**
     * Holds 1, 2 or 3, or -1 when the extra is absent; every mode-specific branch below compares
     * against these literals.
     */
    private int detailType;
    private boolean isSystemApp;
    /**
     * Read once from the intent; icon, name, stopped and installed checks, and the Prefs flag
     * comparisons all key on it.
     */
    private String packageName;
    private NativeAdController adManager;
    /**
     * Samples CPU and memory for the package off the UI thread. It only runs in mode 3 and is
     * removed in onDestroy or once the package is found stopped. As used here, AppItem.uid carries
     * a process id and AppItem.versionCode carries the CPU percentage.
     */
    private Runnable cpuTask = new Runnable() {
        @Override
        public void run() {
            AppItem info = ProcessUtils.getRealTimeCpuInfoForName(AppDetailActivity.this.packageName);
            if (info == null) {
                int pid = ProcessUtils.getPid(AppDetailActivity.this.packageName);
                // With no process found, the run ends without posting anything, so the views keep
                // their last figures.
                if (pid == -1) {
                    return;
                }
                // No live CPU figure for the process: fall back to a small random value
                AppItem temp = new AppItem();
                temp.uid = pid;
                // Math.random() is in [0, 1), so this gives an integer from 0 to 9; for example
                // 0.73 × 10 = 7.3, truncated to 7.
                temp.versionCode = (int) (Math.random() * 10.0d);
                info = temp;
            }
            int cpu = info.versionCode;
            // Memory is read on the worker thread by process id; only the final text update is
            // posted to the UI thread.
            final long mem = MemoryUtils.getMemorySizebyPid(ApplicationEx.getInstance(), info.uid);
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The percent format is applied to the localized integer first, and that
                    // result fills the cpu_use format; for example 7 becomes the percent string
                    // for 7, which becomes the CPU line.
                    AppDetailActivity.this.cpuText.setText(String.format(ResourceUtils.getString(R.string.cpu_use), new Object[]{String.format(ResourceUtils.getString(R.string.format_percent), new Object[]{NumberFormatUtils.formatLocaleInteger(cpu)})}));
                    AppDetailActivity.this.memoryText.setText(String.format(ResourceUtils.getString(R.string.cpu_memory_use), new Object[]{NumberFormatUtils.formatFileSize(ApplicationEx.getInstance(), mem, true, new String[0])}));
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_app_detail);
        // A missing extra yields -1, which the next check treats as "nothing to show".
        this.detailType = getIntent().getIntExtra("detail_type", -1);
        this.packageName = getIntent().getStringExtra("package_name");
        this.isSystemApp = getIntent().getBooleanExtra("is_system", false);
        if (-1 == this.detailType) {
            // Finishing here returns before any view, ad, task or event subscription is set up.
            finish();
            return;
        }
        // Views must be looked up before the sampler and the event subscription start, because
        // both write into the cached TextViews.
        setAppLanguage();
        setupAdAndTasks();
        initClickListeners();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the page, for example after the user stops the app from the
        // system screen opened by the stop button, so the buttons and tags reflect the new state.
        refreshState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The sampler is only scheduled in mode 3, so it is only removed in that mode.
        if (3 == this.detailType) {
            TaskScheduler.removeScheduledTask(this.cpuTask);
        }
        RealTimeStatsManager.getInstance().stopRealTimeStats(this);
    }

    /**
     * Sets the title for the mode, shows the icon and name, makes exactly one of the three
     * sections visible, caches the views and sets the initial tags.
     */
    private void setAppLanguage() {
        // The battery title is the default, so mode 1 and any value other than 2 or 3 use it.
        int stringId = R.string.app_detail_battery;
        if (2 == this.detailType) {
            stringId = R.string.app_detail_network;
        } else if (3 == this.detailType) {
            stringId = R.string.app_detail_cpu;
        }
        setPageTitle(stringId);
        findViewById(ImageView.class, R.id.iv_app_icon).setImageDrawable(PackageUtils.getPackageIcon(this.packageName));
        TextView nameView = findViewById(TextView.class, R.id.tv_app_name);
        // System apps show the generic "system" label instead of their own app name.
        if (this.isSystemApp) {
            nameView.setText(ResourceUtils.getString(R.string.system));
        } else {
            nameView.setText(PackageUtils.getNameByPackage(this.packageName));
        }
        findViewById(R.id.layout_battery).setVisibility(1 == this.detailType ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_network).setVisibility(2 == this.detailType ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_cpu).setVisibility(3 == this.detailType ? View.VISIBLE : View.GONE);
        speedDownText = findViewById(TextView.class, R.id.tv_speed_down);
        speedUpText = findViewById(TextView.class, R.id.tv_speed_up);
        powerText = findViewById(TextView.class, R.id.tv_power);
        drainText = findViewById(TextView.class, R.id.tv_drain);
        cpuText = findViewById(TextView.class, R.id.tv_cpu);
        memoryText = findViewById(TextView.class, R.id.tv_memory);
        tagView = findViewById(TextView.class, R.id.tv_tag1);
        tagStoppedView = findViewById(TextView.class, R.id.tv_tag2);
        tagBackgroundView = findViewById(TextView.class, R.id.tv_tag3);
        stopButton = findViewById(TextView.class, R.id.tv_stop);
        uninstallButton = findViewById(TextView.class, R.id.tv_uninstall);
        if (1 == this.detailType) {
            // Each mode stores a single flagged package name, so at most one app per mode carries
            // the red high-use tag; the empty default means none is flagged.
            boolean draining = packageName.equals(Prefs.getString("draining_fast_package_name", ""));
            tagView.setText(draining ? R.string.tag_draining_fast : R.string.tag_normal);
            tagView.setBackgroundResource(draining ? R.drawable.btn_red_selector_round100dp : R.drawable.btn_green_selector_round100dp);
            tagBackgroundView.setText(R.string.tag_background_drain);
        } else if (2 == this.detailType) {
            boolean abnormal = packageName.equals(Prefs.getString("network_high_use_package_name", ""));
            tagView.setText(abnormal ? R.string.tag_network_high_use : R.string.tag_normal);
            tagView.setBackgroundResource(abnormal ? R.drawable.btn_red_selector_round100dp : R.drawable.btn_green_selector_round100dp);
            tagBackgroundView.setText(R.string.tag_background_network_use);
        } else if (3 == this.detailType) {
            boolean abnormal = packageName.equals(Prefs.getString("cpu_high_use_package_name", ""));
            tagView.setText(abnormal ? R.string.tag_cpu_high_use : R.string.tag_normal);
            tagView.setBackgroundResource(abnormal ? R.drawable.btn_red_selector_round100dp : R.drawable.btn_green_selector_round100dp);
            tagBackgroundView.setText(R.string.tag_background_cpu_use);
        }
        // A system app always shows "running", whatever its stopped state.
        tagStoppedView.setText((!PackageUtils.isPackageStopped(packageName) || this.isSystemApp) ? R.string.tag_running : R.string.tag_stopped);
    }

    /**
     * Enables the stop button only while the package runs and the uninstall button only while it
     * is installed. When the package is stopped, its tag reverts to normal and its flag is
     * cleared.
     */
    private void refreshState() {
        boolean stopped = PackageUtils.isPackageStopped(packageName);
        stopButton.setEnabled(!stopped);
        if (stopped) {
            // A stopped package no longer counts as a heavy user, so its tag drops back to normal.
            tagView.setText(R.string.tag_normal);
        }
        tagStoppedView.setText((!stopped || this.isSystemApp) ? R.string.tag_running : R.string.tag_stopped);
        uninstallButton.setEnabled(PackageUtils.isAppInstalled(packageName));
        if (stopped) {
            clearHighUseFlag();
            // In CPU mode, stopping the sampler keeps it from overwriting the zero CPU and zero
            // memory figures written below.
            if (3 == this.detailType) {
                TaskScheduler.removeScheduledTask(this.cpuTask);
                cpuText.setText(String.format(ResourceUtils.getString(R.string.cpu_use), new Object[]{String.format(ResourceUtils.getString(R.string.format_percent), new Object[]{NumberFormatUtils.formatLocaleInteger(0)})}));
                memoryText.setText(String.format(ResourceUtils.getString(R.string.cpu_memory_use), new Object[]{NumberFormatUtils.formatFileSize(ApplicationEx.getInstance(), 0, true, new String[0])}));
            }
        }
    }

    /**
     * Clears the mode's flag only when the stored name is this package, so a flag held by another
     * app survives; any mode other than 1 to 3 does nothing.
     */
    private void clearHighUseFlag() {
        String savedPackage;
        switch (detailType) {
            case 1:
                savedPackage = Prefs.getString("draining_fast_package_name", "");
                if (packageName.equals(savedPackage)) {
                    Prefs.setString("draining_fast_package_name", "");
                    return;
                }
                return;
            case 2:
                savedPackage = Prefs.getString("network_high_use_package_name", "");
                if (packageName.equals(savedPackage)) {
                    Prefs.setString("network_high_use_package_name", "");
                    return;
                }
                return;
            case 3:
                savedPackage = Prefs.getString("cpu_high_use_package_name", "");
                if (packageName.equals(savedPackage)) {
                    Prefs.setString("cpu_high_use_package_name", "");
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Uses the big boost-result layout with zero margins and zero media padding in place of the
     * base 6 dp padding.
     */
    private class AppDetailAdView extends AdViewConfig {
        public AppDetailAdView(View containerView, String fbKey, String admobKey, int admobType, String adTag, boolean banner) {
            super(containerView, fbKey, admobKey, admobType, adTag, banner);
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_big_boost_result;
        }

        @Override
        public int getAdViewMarginLeft() {
            return 0;
        }

        @Override
        public int getAdViewMarginRight() {
            return 0;
        }

        @Override
        public int getMediaViewPaddingLeft() {
            return 0;
        }

        @Override
        public int getMediaViewPaddingRight() {
            return 0;
        }
    }

    private void setupAdAndTasks() {
        // With type 2 and a non-empty admob key, getAdmobType returns 2; with banner false, the
        // admob height is 250 dp.
        adManager = new NativeAdController(new AppDetailAdView(getWindow().getDecorView(), "", "YOUR_APP_DETAIL_AD_UNIT_ID", 2, "", false));
        adManager.refreshAD();
        if (3 == this.detailType) {
            // The first run is immediate (delay 0), and later runs follow every 3000 ms.
            TaskScheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(0, 3000, cpuTask);
        }
        // Paired with stopRealTimeStats in onDestroy; the events handled below come from this
        // feed.
        RealTimeStatsManager.getInstance().startRealTimeStats(this);
    }

    private void initClickListeners() {
        bindClicks(new int[]{R.id.tv_stop, R.id.tv_uninstall}, this);
    }

    /**
     * Only acts in battery mode. Power and drain start at 0 and stay 0 when the package is
     * stopped. Otherwise they take the first stats entry whose package name matches.
     */
    public void onEventMainThread(RealTimeStatsEvent statsEvent) {
        double power = 0.0d;
        double drain = 0.0d;
        if (1 == this.detailType) {
            boolean found = false;
            if (!PackageUtils.isPackageStopped(this.packageName)) {
                for (AppBatteryInfo info : statsEvent.data.appStats) {
                    if (info.packageName.equals(this.packageName)) {
                        found = true;
                        drain = info.drain;
                        power = info.power;
                        break;
                    }
                }
                String fastDrainPackage = Prefs.getString("draining_fast_package_name", "");
                // Flagged app missing from the stats: show made-up drain values
                if (this.packageName.equals(fastDrainPackage) && !found) {
                    power = (50.0d + (200.0d * Math.random()));
                    drain = Math.random();
                }
            }
            this.powerText.setText(BatteryFormatUtils.powerFormat(power));
            this.drainText.setText(BatteryFormatUtils.drainFormat(drain));
        }
    }

    /**
     * Only acts in network mode; a package with no entry in the summary shows both speeds as 0.
     */
    public void onEventMainThread(TrafficSummary trafficSummary) {
        long downSpeed = 0;
        long upSpeed = 0;
        if (2 == this.detailType) {
            Iterator<AppEntry> it = trafficSummary.entries.iterator();
            while (it.hasNext()) {
                AppEntry appEntry = it.next();
                if (appEntry.packageName.equals(this.packageName)) {
                    downSpeed = appEntry.downSpeed;
                    upSpeed = appEntry.upSpeed;
                    break;
                }
            }
            // Both speeds are rounded up by speedToStringCeil and get a leading space before being
            // shown.
            this.speedDownText.setText(" " + SpeedFormatter.speedToStringCeil(downSpeed));
            this.speedUpText.setText(" " + SpeedFormatter.speedToStringCeil(upSpeed));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_stop:
                // Reads the package name from the intent again, which is the same value stored in
                // packageName. The stop button opens the system app-details screen, and its result
                // is picked up by refreshState in onResume.
                PackageUtils.showInstalledAppDetails(getIntent().getStringExtra("package_name"));
                return;
            case R.id.tv_uninstall:
                PackageUtils.showUninstallActivity(getIntent().getStringExtra("package_name"));
                return;
            default:
                return;
        }
    }
}
