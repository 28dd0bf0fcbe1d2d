/*
 * Runs a full-screen charging screen that can appear over the lock screen. It shows a clock, the
 * date, the battery percent, an estimated time to full charge, and two wave views whose level
 * follows the battery. While charging, three bubbles rise toward the wave top. doInit reads the
 * percent, binds views, then wires the menu. After that, event-bus callbacks change batteryPercent
 * and isCharging, which refreshTimeAndBattery and the bubble code read. bubbleShowing decides
 * whether a scheduled or looping bubble animation may run. The menu opens a disable dialog, and
 * that dialog's OK hides the menu entry.
 */
package bark.cleaner.n2.ui.charging;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bark.cleaner.n2.R;
import bark.cleaner.manager.BatteryMonitor;
import bark.cleaner.manager.FontHelper;
import bark.cleaner.n2.util.BatteryUtils;
import bark.cleaner.n2.util.DateUtil;
import bark.cleaner.n2.util.DisplayUtils;
import bark.cleaner.n2.util.ResourceUtils;
import bark.cleaner.n2.model.event.AnimationStartEvent;
import bark.cleaner.n2.model.event.BatteryState;
import bark.cleaner.n2.model.event.AnimationStopEvent;
import bark.cleaner.n2.view.dialog.QuickChargingDisableDialog;
import bark.cleaner.n2.view.wave.WaveView;
import bark.cleaner.n2.ad.NativeAdController;
import bark.cleaner.n2.ad.AdViewConfig;
import bark.cleaner.n2.h.page.BasePage;
import bark.cleaner.concurrent.TaskScheduler;

import java.util.concurrent.atomic.AtomicBoolean;

public class QuickChargingPage extends BasePage implements QuickChargingDisableDialog.DisableListener {

    private WaveView foregroundWave;
    private WaveView backgroundWave;
    private TextView timeText;
    private TextView dateText;
    private TextView batteryPercentText;
    private TextView chargingTimeLeftText;
    /**
     * Starts true, so doInit starts the bubbles before any BatteryState event has arrived; each
     * such event then overwrites it.
     */
    private boolean isCharging = true;
    /**
     * Read by doInit and replaced by each BatteryState event; the value 100 selects the finished
     * text instead of a time estimate.
     */
    private int batteryPercent;
    private NativeAdController adManager;
    /**
     * True while the bubbles should move; both the delayed starts and the restart in
     * onAnimationEnd check it, so clearing it stops every bubble.
     */
    private AtomicBoolean bubbleShowing = new AtomicBoolean(false);
    /**
     * Percent at which a BatteryState event last restarted the bubbles; it starts at 0, and the
     * showBubble(true) call made during init does not set it.
     */
    private int lastBubblePercent;
    private RelativeLayout quickChargingMoreLayout;

    public QuickChargingPage(Activity activity, int layoutId, boolean lazy) {
        super(activity, layoutId, lazy);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fades the clock, date, battery and time-left views as the page is dragged totalYDistance
     * pixels: alpha = (H/3 - d) / (H/3), with H/3 taken by integer division. For H = 1920 the
     * third is 640, so d = 0 gives 1, d = 320 gives 0.5 and d = 640 gives 0.
     */
    public void doUnlockAnimation(int totalYDistance) {
        float newAlpha = ((DisplayUtils.getScreenHeight() / 3 - totalYDistance) * 1.0f) / (DisplayUtils.getScreenHeight() / 3);

        timeText.setAlpha(newAlpha);
        dateText.setAlpha(newAlpha);
        batteryPercentText.setAlpha(newAlpha);
        findViewById(R.id.tv_battery_percent_unit).setAlpha(newAlpha);
        chargingTimeLeftText.setAlpha(newAlpha);
        findViewById(R.id.tv_left_time_desc).setAlpha(newAlpha);
        findViewById(R.id.iv_charging).setAlpha(newAlpha);
    }

    /**
     * Order matters: the percent is read before bindLifecycle sets the background wave level from
     * it, and setupClickListeners needs quickChargingMoreLayout, which bindLifecycle binds. The
     * window flags let the page show over the keyguard, dismiss it, and run full screen. The ad
     * controller is created only when none exists yet.
     */
    @Override
    protected void doInit() {
        loadBatteryPercent();
        bindLifecycle();
        setupClickListeners();
        activityRef.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        activityRef.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        activityRef.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (adManager == null) {
            adManager = new NativeAdController(new QuickChargingAd(getView(), "", "YOUR_ADMOB_AD_UNIT_ID", 2, "", false));
        }
        // Fills the clock, date, percent and time left at once, rather than waiting for
        // pageOnResume or a battery event.
        refreshTimeAndBattery();
    }

    private void bindLifecycle() {
        foregroundWave = findViewById(WaveView.class, R.id.wave_foreground);
        backgroundWave = findViewById(WaveView.class, R.id.wave_background);
        timeText = findViewById(TextView.class, R.id.tv_time);
        dateText = findViewById(TextView.class, R.id.tv_date);
        batteryPercentText = findViewById(TextView.class, R.id.tv_battery_percent);
        chargingTimeLeftText = findViewById(TextView.class, R.id.tv_charging_time_left);
        quickChargingMoreLayout = findViewById(RelativeLayout.class, R.id.layout_quick_charging_more);

        // adjust height
        findViewById(R.id.layout_charging_view).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getScreenHeight()));
        // Like the view above, this one is made one screen high with LinearLayout.LayoutParams, so
        // both must be children of a LinearLayout.
        findViewById(R.id.tv_fill_content).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getScreenHeight()));
        backgroundWave.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The level has a floor of 20, so a 5% battery still shows the wave at 20;
        // refreshTimeAndBattery keeps the same floor.
        backgroundWave.setProgress(Math.max(20, batteryPercent));

        FontHelper.setFontTypeTransation(getView(), new int[]{R.id.tv_time, R.id.tv_date, R.id.tv_battery_percent, R.id.tv_battery_percent_unit, R.id.tv_left_time_desc, R.id.tv_charging_time_left, R.id.tv_title_security, R.id.tv_title_power});

        // The animations start as soon as the views are bound; showBubble(true) does nothing while
        // isCharging is false.
        enableWaveView(true);
        showBubble(true);
    }

    private void loadBatteryPercent() {
        batteryPercent = BatteryMonitor.getInstance().availBatteryPercent();
    }

    private void setupClickListeners() {
        // The more entry only opens the menu; tapping the menu closes it and opens the disable
        // dialog.
        quickChargingMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.layout_menu_quick_charging_disable).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.layout_menu_quick_charging_disable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.layout_menu_quick_charging_disable).setVisibility(View.GONE);
                Activity activity = activityRef.get();
                // No dialog is shown once the activity is finishing; the page itself receives the
                // dialog's onOK or onCancel.
                if (!activity.isFinishing()) {
                    QuickChargingDisableDialog dialog = new QuickChargingDisableDialog(activity);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setListener(QuickChargingPage.this);
                    dialog.show();
                }
            }
        });
    }

    public boolean isMenuShowed() {
        return findViewById(R.id.layout_menu_quick_charging_disable).getVisibility() == View.VISIBLE;
    }

    public void hideMenu() {
        findViewById(R.id.layout_menu_quick_charging_disable).setVisibility(View.GONE);
    }

    /**
     * Enabling starts the foreground wave at once and the background wave one second later on the
     * UI thread; disabling hides both immediately.
     */
    public void enableWaveView(boolean enable) {
        if (enable) {
            foregroundWave.onVisibleChanged(View.VISIBLE);
            TaskScheduler.scheduleTaskOnUiThread(1000, new Runnable() {
                @Override
                public void run() {
                    backgroundWave.onVisibleChanged(View.VISIBLE);
                }
            });
        } else {
            foregroundWave.onVisibleChanged(View.GONE);
            backgroundWave.onVisibleChanged(View.GONE);
        }
    }

    /**
     * Rewrites every label from batteryPercent and isCharging, so both must be current first. It
     * runs from doInit, from each BatteryState event after init, and from pageOnResume.
     */
    private void refreshTimeAndBattery() {
        long current = System.currentTimeMillis();
        // HH gives a 24-hour clock, e.g. 21:05.
        String time = DateUtil.formatTimeWithStyle(current, "HH:mm");
        timeText.setText(time);
        String weekString = DateUtil.getWeekString();
        String monthString = DateUtil.getMonthString();
        String monthInDay = DateUtil.getDayInMonth(current) + ResourceUtils.getString(R.string.date_unit);
        String date = weekString + " , " + monthString + " " + monthInDay;
        dateText.setText(date);
        batteryPercentText.setText(batteryPercent + "");
        backgroundWave.setProgress(Math.max(batteryPercent, 20));
        findViewById(TextView.class, R.id.tv_left_time_desc).setText(R.string.charging_time_consuming);
        if (batteryPercent == 100) {
            chargingTimeLeftText.setText(R.string.charging_finish);
            findViewById(R.id.tv_left_time_desc).setVisibility(View.GONE);
        } else {
            String hourStr = "";
            String minuteStr = "";
            long chargingTimeForOnePercent = BatteryUtils.getChargingTimeForOnePercent(isCharging);
            // Time left is the per-percent time multiplied by the missing percents; at 40% that is
            // 60 times the value from BatteryUtils.
            long chargingTimeLeft = chargingTimeForOnePercent * (100 - batteryPercent);
            long[] hms = DateUtil.getHMStringByTime(chargingTimeLeft);
            // Only a two-element result is written, each part padded to two digits: {1, 5} gives
            // "01" plus the hour unit and "05" plus the minute unit. Any other length leaves the
            // label as a single space.
            if (hms.length == 2) {
                hourStr = (hms[0] < 10 ? "0" + hms[0] : hms[0]) + ResourceUtils.getString(R.string.hour);
                minuteStr = (hms[1] < 10 ? "0" + hms[1] : hms[1]) + ResourceUtils.getString(R.string.minute);
            }
            chargingTimeLeftText.setText(hourStr + " " + minuteStr);
            findViewById(R.id.tv_left_time_desc).setVisibility(View.VISIBLE);
        }
        // These run last, so for tv_left_time_desc they override the visibility set above; at
        // 100% it stays GONE while charging.
        findViewById(R.id.iv_charging).setVisibility(isCharging ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.tv_charging_time_left).setVisibility(isCharging ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.tv_left_time_desc).setVisibility(isCharging ? (batteryPercent == 100 ? View.GONE : View.VISIBLE) : View.INVISIBLE);
    }

    /**
     * Starting sets bubbleShowing and staggers the three bubbles at 1, 3 and 6 seconds, and is
     * skipped entirely when not charging. Stopping clears the flag before clearing the animations,
     * so pending starts return early and a cleared animation is not restarted.
     */
    public void showBubble(boolean show) {
        final View bubbleOne = findViewById(ImageView.class, R.id.img_bubble1);
        final View bubbleTwo = findViewById(ImageView.class, R.id.img_bubble2);
        final View bubbleThree = findViewById(ImageView.class, R.id.img_bubble3);

        if (show) {
            if (isCharging) {
                bubbleShowing.set(true);
                showBubbleAnim(bubbleOne, 1000);
                showBubbleAnim(bubbleTwo, 3000);
                showBubbleAnim(bubbleThree, 6000);
            }
        } else {
            bubbleShowing.set(false);
            bubbleOne.clearAnimation();
            bubbleTwo.clearAnimation();
            bubbleThree.clearAnimation();
        }
    }

    public void showBubbleAnim(final View bubble, int delayMillis) {
        // Any animation already on this bubble is dropped before the delayed start.
        bubble.clearAnimation();
        TaskScheduler.scheduleTaskOnUiThread(delayMillis, new Runnable() {
            @Override
            public void run() {
                // a stop since the bubble was scheduled leaves it still
                if (!bubbleShowing.get()) {
                    return;
                }
                // The rise follows the background wave's level as a share of the screen height:
                // 1920 px at level 60 gives 1152, so over 15 seconds the bubble moves up 1112 px,
                // stopping 40 px short of the wave top.
                float waveHeight = (DisplayUtils.getScreenHeight() * backgroundWave.getProgress()) / 100;
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -waveHeight + 40);
                animation.setDuration(15000);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The same animation restarts when it ends, looping only while charging and
                        // not stopped (clearing it on a stop ends it too).
                        if (isCharging && bubbleShowing.get()) {
                            bubble.startAnimation(animation);
                        } else {
                            bubble.clearAnimation();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                bubble.startAnimation(animation);
            }
        });
    }

    //< event bus
    public void onEventMainThread(BatteryState batteryState) {
        // Both values are stored even before init. doInit later uses this isCharging but rereads
        // the percent itself.
        batteryPercent = batteryState.batteryPercent();
        isCharging = batteryState.charging;
        if (didInit()) {
            refreshTimeAndBattery();
            if (!isCharging) {
                showBubble(false);
            } else {
                // While charging, the bubbles restart unless they are already showing at the same
                // percent, so each percent change restarts them at the new wave height. A second
                // event at 57% right after one at 57% does nothing.
                if (!(bubbleShowing.get() && lastBubblePercent == batteryPercent)) {
                    lastBubblePercent = batteryPercent;
                    showBubble(true);
                }
            }
        }
    }

    /**
     * Stops the waves and bubbles; like the start event below, it is ignored until the page has
     * been initialised.
     */
    public void onEventMainThread(AnimationStopEvent event) {
        if (didInit()) {
            enableWaveView(false);
            showBubble(false);
        }
    }

    public void onEventMainThread(AnimationStartEvent event) {
        if (didInit()) {
            enableWaveView(true);
            showBubble(true);
        }
    }
    //> event bus

    @Override
    public void becomeVisible() {
        super.becomeVisible();
    }

    @Override
    public void pageOnResume() {
        super.pageOnResume();

        // An initialised page refreshes at once. Otherwise the check runs again after one second,
        // and nothing happens if init still has not run. doInit creates adManager, so it exists
        // whenever didInit is true.
        TaskScheduler.scheduleTaskOnUiThread(didInit() ? 0 : 1000, new Runnable() {
            @Override
            public void run() {
                if (didInit()) {
                    refreshTimeAndBattery();
                    adManager.refreshAD();
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // A visible menu is hidden on back; the result is false in both branches.
        if (findViewById(R.id.layout_menu_quick_charging_disable).getVisibility() == View.VISIBLE) {
            findViewById(R.id.layout_menu_quick_charging_disable).setVisibility(View.GONE);
            return false;
        }
        return false;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onOK() {
        // Confirming the dialog hides the more entry, so the menu cannot be opened again from this
        // page.
        quickChargingMoreLayout.setVisibility(View.GONE);
    }

    /**
     * Ad settings for this page: a layout resource for each ad type, 24 dp left and right margins,
     * and no click-time logging.
     */
    private class QuickChargingAd extends AdViewConfig {

        public QuickChargingAd(View containerView, String fbKey, String admobKey, int admobType, String adTag, boolean banner) {
            super(containerView, fbKey, admobKey, admobType, adTag, banner);
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_ad_for_quick_charging;
        }

        @Override
        public int getAdmobViewRes(int admobType, boolean isAppInstall) {
            return isAppInstall ? R.layout.layout_admob_advanced_app_install_ad_for_charging :
                    R.layout.layout_admob_advanced_content_ad_for_charging;
        }

        @Override
        public int getAdViewMarginLeft() {
            return DisplayUtils.dp2Px(24);
        }

        @Override
        public int getAdViewMarginRight() {
            return DisplayUtils.dp2Px(24);
        }

        @Override
        public boolean shouldLogClickTime() {
            return false;
        }
    }

}
