/*
 * Runs a timed security-scan screen: a ScanSequence of scan actions drives a percentage counter
 * and a spinning icon, while icons of installed non-system apps cycle through a grid in rows of
 * five. Each listener callback stores its ScanResult2 in scanResults, keyed by action type. It
 * also re-paces progressTask so the counter moves toward the sequence's percentage over the
 * action's minimum duration. When the last action finishes or errors, the counter is paced toward
 * 100. Then either a safe panel or a danger panel listing flagged packages slides up; the safe
 * panel closes the activity three seconds later unless an ad has shown. A native ad is requested
 * at creation, and clicking it or receiving a LongPressState with longPress false finishes the
 * activity.
 */
package bark.cleaner.n2.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.manager.AppInfoManager;
import bark.cleaner.manager.FontHelper;
import bark.cleaner.model.pojo.ScanResult2;
import bark.cleaner.model.pojo.SecurityProblemInfo;
import bark.cleaner.n2.R;
import bark.cleaner.n2.ad.AdViewConfig;
import bark.cleaner.n2.ad.NativeAdController;
import bark.cleaner.n2.data.apps.AppListProvider;
import bark.cleaner.n2.model.event.LongPressState;
import bark.cleaner.n2.security.action.ScanAction;
import bark.cleaner.n2.security.action.ScanSequence;
import bark.cleaner.n2.util.DisplayUtils;
import bark.cleaner.n2.util.IntentHelper;
import bark.cleaner.n2.util.NumberFormatUtils;
import bark.cleaner.n2.util.PackageUtils;
import bark.cleaner.n2.view.FeatureFillView;
import bark.cleaner.n2.view.MyGridView;
import bark.cleaner.n2.view.ViewHolder;
import bark.cleaner.report.Logger;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShortcutSecurityActivity extends BaseActivity {

    LinearLayout scanLayout;

    ImageView scanIcon;

    TextView percentText;

    LinearLayout safeLayout;

    LinearLayout dangerLayout;

    private Animation rotateAnimation;

    private MyGridView scanGrid;

    private ScanIconAdapter scanAdapter;

    /**
     * Percentage currently shown; only progressTask increments it, one step per tick.
     */
    private int progress = 0;

    /**
     * Random stop point for the last action: Math.random() * 9 + 90 lies in [90, 99), so the cast
     * gives 90 to 98.
     */
    private int targetPercent = 0;

    /**
     * Installed packages minus system apps and AppListProvider.decodedPackages; filled by
     * loadPackageList and cycled through by addIconTask.
     */
    private List<PackageInfo> packageList = new ArrayList<>();

    /**
     * Icons currently in the scan grid; grows by one per addIconTask run and is cleared by
     * slideOutTask once it holds five.
     */
    private List<Drawable> iconList = new ArrayList<>();

    /**
     * Next position in packageList; wraps modulo the list size so the icon cycle repeats for as
     * long as the scan runs.
     */
    private int iconIndex = 0;

    /**
     * Gate for the icon loop: addIconTask and the slide-out end listener reschedule only while it
     * is true, so clearing it stops the loop after the step in progress.
     */
    private AtomicBoolean scanRunning = new AtomicBoolean(false);

    private MyGridView dangerGrid;

    private DangerAppAdapter dangerAdapter;

    /**
     * Package names taken from virus results; appended without a duplicate check and shown by
     * dangerAdapter.
     */
    private List<String> dangerPackages = new ArrayList<>();

    private ScanSequence scanController;

    private boolean resultLaunching = false;

    /**
     * Set by ShortcutAdView.onAdShow; while false, the safe panel finishes the activity on its
     * timer.
     */
    private boolean adShown = false;

    private NativeAdController adManager;

    /**
     * Latest ScanResult2 per action type code; a later start, update, finish or error for the same
     * type replaces the earlier one.
     */
    private SparseArray<ScanResult2> scanResults = new SparseArray<>();

    /**
     * Ticks left in the current pacing budget; set by the listener and consumed by progressTask
     * until it drops below zero.
     */
    private int remainingPercent;

    /**
     * Becomes true once a handled result reports dangerous apps and is never reset; it picks the
     * danger panel over the safe one.
     */
    private boolean hasDanger;


    /**
     * Each tick uses up one step of the budget set by updatePercentage. The decrement and the
     * display update are posted to the UI thread, where the budget is set.
     */
    Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    remainingPercent--;
                    // Budget spent: the repeating task removes itself, so the counter pauses until
                    // the next updatePercentage call.
                    if (remainingPercent < 0) {
                        TaskScheduler.removeScheduledTask(progressTask);
                    } else {
                        progress++;
                        boolean lastAction = scanController.isLastAction();
                        // During the last action the ticking also stops as soon as the counter
                        // equals targetPercent, even if budget remains.
                        if (progress == targetPercent & lastAction) {
                            progress = targetPercent;
                            TaskScheduler.removeScheduledTask(progressTask);
                        }
                        // Formats the number with locale digits inside the format_percent string
                        // resource.
                        String text = String.format(getString(R.string.format_percent), NumberFormatUtils.formatLocaleInteger(progress));
                        percentText.setText(text);
                    }
                }
            });

        }
    };

    Runnable slideOutTask = new Runnable() {
        @Override
        public void run() {
            // Acts only on a full row of five icons; with any other count this run does nothing.
            if (iconList.size() == 5) {
                Collection<Animator> list = new ArrayList<>();
                AnimatorSet animatorSet = new AnimatorSet();
                for (int i = 0; i < scanAdapter.getCount(); i++) {
                    View view = scanGrid.getChildAt(i);
                    if (view != null) {
                        // Each visible child moves up by its own height plus 50 px, out of its
                        // row, over 300 ms.
                        ObjectAnimator slideOut = ObjectAnimator.ofFloat(view, "y", view.getY(), view.getY() - view.getHeight() - 50);
                        slideOut.setDuration(300);
                        list.add(slideOut);
                    }
                }
                animatorSet.playTogether(list);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After the slide, the row is emptied and redrawn, and filling restarts
                        // 300 ms later only if the scan is still running.
                        iconList.clear();
                        scanAdapter.notifyDataSetChanged();
                        if (scanRunning.get()) {
                            TaskScheduler.schedule(300, addIconTask);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // The slide begins 300 ms after this task runs, so the row stays visible briefly
                // once full.
                animatorSet.setStartDelay(300);
                animatorSet.start();

            }
        }
    };

    Runnable addIconTask = new Runnable() {
        @Override
        public void run() {
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // packageList must be non-empty here, since both index computations take a
                    // modulo by its size.
                    PackageInfo info = packageList.get(iconIndex % packageList.size());
                    iconList.add(PackageUtils.getPackageIcon(info.packageName));
                    scanAdapter.notifyDataSetChanged();
                    iconIndex = (iconIndex + 1) % packageList.size();

                    // Icons are added every 200 ms until there are five, then the row slides out.
                    // For example, after the first 1000 ms delay, four more icons follow at 200 ms
                    // gaps, then a 300 ms delay and a 300 ms slide, then a 300 ms pause before the
                    // next row.
                    if (iconList.size() < 5) {
                        if (scanRunning.get()) {
                            TaskScheduler.schedule(200, addIconTask);
                        }
                    } else if (iconList.size() == 5) {
                        TaskScheduler.runOnUiThread(slideOutTask);
                    }

                }
            });

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut_security);
        findViews();
        setAppLanguage();
        // shouldSkipScan returns false, so onCreate goes to runScanActions and the scan always
        // runs.
        boolean scanTimeLimited = shouldSkipScan();
        if (scanTimeLimited) {
            showResultPage(false);
        } else {
            runScanActions();
        }
        // LongPressState events arrive through onEventMainThread; the registration is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the sequence stops further listener callbacks, and stopScanAnimations clears
        // scanRunning so the icon loop ends.
        super.onDestroy();
        if (scanController != null) {
            scanController.cancel();
        }
        stopScanAnimations();
        EventBus.getDefault().unregister(this);
        adManager = null;
    }

    public void onEventMainThread(LongPressState event) {
        // A released long press closes the screen at any stage of the scan.
        if (!event.longPress) {
            this.finish();
        }
    }



    private void setAppLanguage() {
        // Builds an ad configuration bound to the whole window with an empty Facebook key and tag,
        // AdMob type 2 and banner off, then asks the controller to load an ad.
        AdViewConfig adViewConfig = new ShortcutAdView(getWindow().getDecorView(), "", "ca-app-pub-0000000000000000/0000000000", 2, "", false);
        adManager = new NativeAdController(adViewConfig);
        adManager.refreshAD();
    }

    private void findViews() {
        scanLayout = (LinearLayout) findViewById(R.id.layout_scan);
        scanIcon = (ImageView) findViewById(R.id.iv_scan);
        percentText = (TextView) findViewById(R.id.tv_percent);
        safeLayout = (LinearLayout) findViewById(R.id.layout_result_safe);
        dangerLayout = (LinearLayout) findViewById(R.id.layout_result_danger);

        // The icon list starts empty before the grid's adapter reads it.
        iconList.clear();

        scanGrid = (MyGridView) findViewById(R.id.gv_scan_apps);
        scanAdapter = new ScanIconAdapter();
        scanGrid.setAdapter(scanAdapter);

        dangerGrid = (MyGridView) findViewById(R.id.grid_danger_apps);
        dangerAdapter = new DangerAppAdapter();
        dangerGrid.setAdapter(dangerAdapter);

        // Copies every stored result into a list and computes its own danger flag: true if any
        // result of any type carries a non-empty list payload.
        findViewById(R.id.tv_danger_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 进入结果页
                ArrayList<ScanResult2> results = new ArrayList<>();
                boolean hasDanger = false;
                for (int i = 0; i < scanResults.size(); i++) {
                    ScanResult2 scanResult = scanResults.valueAt(i);
                    results.add(scanResult);
                    if (scanResult.payload != null && ((List) scanResult.payload).size() > 0) {
                        hasDanger = true;
                    }
                }
                openResultActivity(hasDanger, results);

            }
        });

        // Views in this set get the FontHelper typeface, applied across the window's decor view.
        int[] fontIds = {R.id.tv_safe_desc, R.id.tv_danger_title, R.id.tv_danger_view, R.id.tv_virus_found,
                R.id.tv_percent, R.id.tv_virus_scanning};
        FontHelper.setFontTypeTransation(getWindow().getDecorView(), fontIds);

    }

    private boolean shouldSkipScan() {
        return false;
    }

    private void openResultActivity(boolean hasDanger, ArrayList<ScanResult2> scanResults) {
        // Dangerous results go to SecurityScanResultActivity and safe ones to
        // SecurityResultAdActivity. parent_type is passed on from the intent that started this
        // screen.
        Intent intent = IntentHelper.createActivityStartIntent(this, hasDanger ? SecurityScanResultActivity.class : SecurityResultAdActivity.class);
        String parentType = getIntent().getStringExtra("parent_type");
        intent.putExtra("scan_result", scanResults);
        intent.putExtra("parent_type", parentType);
        intent.putExtra(FeatureFillView.EXTRA_FEATURE, 64);
        intent.putExtra("back_to_main", shouldBackToMain());
        resultLaunching = true;
        // The launch waits 500 ms and is skipped if the activity is already finishing; otherwise
        // this screen closes once the next one starts.
        TaskScheduler.scheduleTaskOnUiThread(500, new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                startActivity(intent);
                finish();
            }
        });
    }

    private void showSafeLayout() {
        safeLayout.setVisibility(View.VISIBLE);
        // The panel takes its place in layout while still transparent; 500 ms later it turns
        // opaque and slides up.
        safeLayout.setAlpha(0);
        TaskScheduler.scheduleTaskOnUiThread(500, new Runnable() {
            @Override
            public void run() {
                safeLayout.setAlpha(1f);
                // 出现这个框需要有一个动画时间
                animateSafeLayout();
                // Auto-close is scheduled only when no ad has shown by then. The flag is checked
                // again after 3000 ms, so an ad that shows in between keeps the screen open.
                if (!adShown) {
                    TaskScheduler.scheduleTaskOnUiThread(3000, new Runnable() {
                        @Override
                        public void run() {
                            if (!adShown) {
                                finish();
                            }
                        }
                    });
                }

            }
        });

    }


    private void showDangerLayout() {
        dangerLayout.setVisibility(View.VISIBLE);
        dangerLayout.setAlpha(0);
        // Unlike the safe panel, the danger panel never closes itself; the user leaves through its
        // button, an ad click or a long-press release.
        TaskScheduler.scheduleTaskOnUiThread(500, new Runnable() {
            @Override
            public void run() {
                dangerLayout.setAlpha(1f);
                animateDangerLayout();
            }
        });
    }

    private void showResultPage(boolean applyEvent) {
        // The scan visuals stop before the scan layout is hidden, and the panel is chosen by the
        // accumulated hasDanger flag.
        stopScanAnimations();

        scanLayout.setVisibility(View.GONE);


        if (hasDanger) {
            showDangerLayout();
        } else {
            showSafeLayout();
        }
    }

    private void startRotateAnimation() {
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.security_scan_rotate_animation);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        scanIcon.startAnimation(rotateAnimation);
    }

    private void stopRotateAnimation() {
        scanIcon.clearAnimation();
    }

    /**
     * Drops system apps and packages listed in AppListProvider.decodedPackages, then starts the
     * icon loop after 1000 ms.
     */
    private void loadPackageList() {
        List<PackageInfo> infoList = AppInfoManager.getInstance().getPackageInfoList(false);
        List<String> terminatedPackages = AppListProvider.decodedPackages;
        for (PackageInfo packageInfo : infoList) {
            // 首先排除系统应用
            if (PackageUtils.isSystemApp(packageInfo.packageName)) {
                continue;
            }
            if (terminatedPackages.contains(packageInfo.packageName)) {
                continue;
            }
            packageList.add(packageInfo);

        }
        scanRunning.set(true);
        TaskScheduler.schedule(1000, addIconTask);
    }

    private void stopIconScan() {
        scanRunning.set(false);
    }

    private void startScanning() {
        startRotateAnimation();
        loadPackageList();
    }

    private void animateSafeLayout() {
        float windowHeight = DisplayUtils.getScreenHeight();
        float layoutHeight = safeLayout.getHeight();

        // Centres the panel vertically and uses 300 dp when the height is still unmeasured (0).
        // For example, a 1920 px screen and a 600 px panel give 960 - 300 = 660, with the slide
        // starting at the screen's bottom edge.
        float targetY = windowHeight / 2 - (layoutHeight == 0 ? DisplayUtils.dp2Px(300) : layoutHeight) / 2;

        ObjectAnimator appearAnimation = ObjectAnimator.ofFloat(safeLayout, "y", windowHeight, targetY);
        appearAnimation.setDuration(1000);
        appearAnimation.start();

    }

    private void animateDangerLayout() {
        float windowHeight = DisplayUtils.getScreenHeight();
        ViewGroup.LayoutParams params = dangerLayout.getLayoutParams();
        float layoutHeight = dangerLayout.getHeight();
        // Same centring as the safe panel, with 176 dp used when the panel's height is still 0.
        float targetY = windowHeight / 2 - (layoutHeight == 0 ? DisplayUtils.dp2Px(176) : layoutHeight) / 2;

        ObjectAnimator appearAnimation = ObjectAnimator.ofFloat(dangerLayout, "y", windowHeight, targetY);
        appearAnimation.setDuration(1000);
        appearAnimation.start();
    }

    private void stopScanAnimations() {
        stopRotateAnimation();
        stopIconScan();
    }


    private void runScanActions() {
        //进度
        targetPercent = (int) (Math.random() * 9 + 90);
        // Any earlier sequence is cancelled before a new one is built, so two sequences never feed
        // the counter at once.
        if (scanController != null) {
            scanController.cancel();
        }
        scanController = new ScanSequence(new ScanAction.ScanActionListener() {
            @Override
            public void onScanActionStart(ScanResult2 scanResult2) {
                scanResults.put(scanResult2.actionType.getType(), scanResult2);
                // The budget is the sequence's percentage minus what is shown, and each tick takes
                // minDuration / budget. For example, percentage 40, progress 15 and minDuration
                // 5000 give 25 ticks at 200 each; a zero budget leaves the pacing unchanged.
                remainingPercent = scanController.getPercentage() - progress;
                if (remainingPercent != 0) {
                    updatePercentage(scanResult2.minDuration / remainingPercent);
                }
            }

            @Override
            public void onScanActionUpdated(ScanResult2 scanResult2) {
                scanResults.put(scanResult2.actionType.getType(), scanResult2);
            }

            @Override
            public void onScanActionFinish(final ScanResult2 scanResult2) {
                scanResults.put(scanResult2.actionType.getType(), scanResult2);
                TaskScheduler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once hasDanger is true, later results skip handleScanResult, so their
                        // packages are not added to the danger grid.
                        if (!hasDanger) {
                            hasDanger = !handleScanResult(scanResult2);
                        }

                        if (scanController.isLastAction()) {
                            // On the last action the rest of the way to 100 is paced over about
                            // 1000 ms, with the budget kept at least 1. For example, progress 70
                            // gives 30 ticks at 1000 / 30 = 33. The result page follows 1200 ms
                            // later, just after that pacing.
                            remainingPercent = 100 - progress;
                            if (remainingPercent == 0) {
                                remainingPercent = 1;
                            }
                            updatePercentage(1000 / remainingPercent);
                            TaskScheduler.scheduleTaskOnUiThread(1200, new Runnable() {
                                @Override
                                public void run() {
                                    showResultPage(true);
                                }
                            });
                        }
                        // runNextAction is called after every finish, the last one included.
                        scanController.runNextAction();
                    }
                });
            }

            @Override
            public void onError(final ScanResult2 scanResult2) {
                scanResults.put(scanResult2.actionType.getType(), scanResult2);
                // Same bookkeeping as onScanActionFinish, but on the last action the result page
                // is shown at once, without the 1200 ms wait.
                TaskScheduler.scheduleTaskOnUiThread(0, new Runnable() {
                    @Override
                    public void run() {
                        if (!hasDanger) {
                            hasDanger = !handleScanResult(scanResult2);
                        }
                        if (scanController.isLastAction()) {

                            remainingPercent = 100 - progress;
                            if (remainingPercent == 0) {
                                remainingPercent = 1;
                            }
                            updatePercentage(1000 / remainingPercent);
                            showResultPage(true);
                        }
                        scanController.runNextAction();
                    }
                });
            }

        }, 4);
        scanController.init();
        scanController.start();
        startScanning();
    }


    public void updatePercentage(long duration) {
        try {
            // The old schedule is removed first, so only one progressTask repeats. The first tick
            // runs without delay and duration sets the period. Any exception from scheduling is
            // printed and swallowed, which leaves the counter stopped.
            TaskScheduler.removeScheduledTask(progressTask);
            TaskScheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(0, duration, progressTask);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @return false if dangerous apps were found, true otherwise
     */
    private boolean handleScanResult(ScanResult2 scanResult2) {
        // Only virus results with a non-empty list payload add packages and refresh the danger
        // grid. Other action types are logged as errors and count as no danger.
        switch (scanResult2.actionType) {
            case ACTION_VIRUS:
                if (scanResult2.payload != null && ((List) scanResult2.payload).size() > 0) {
                    List<SecurityProblemInfo> problemInfos = (List<SecurityProblemInfo>) scanResult2.payload;
                    for (SecurityProblemInfo problemInfo : problemInfos) {
                        dangerPackages.add(problemInfo.packageName);
                    }
                    dangerAdapter.notifyDataSetChanged();
                    return false;
                }
                break;
            default:
                Logger.error(new Exception("unhandled Action Result" + scanResult2.actionType));
                break;
        }
        return true;

    }

    /**
     * Shows the icons in iconList in order.
     */
    private class ScanIconAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return iconList.size();
        }

        @Override
        public Object getItem(int position) {
            return iconList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_shortcut_app_grid_item, null);
            }
            Drawable drawable = iconList.get(position);
            ImageView image = ViewHolder.get(convertView, R.id.iv_image);
            image.setImageDrawable(drawable);
            // The last item scales from 0 to 1 over 500 ms, so each newly appended icon grows in;
            // any redraw replays this on the last item.
            if (position == getCount() - 1) {
                ObjectAnimator firstAnimation = ObjectAnimator.ofFloat(convertView, "scaleX", 0, 1);
                ObjectAnimator secondAnimation = ObjectAnimator.ofFloat(convertView, "scaleY", 0, 1);
                AnimatorSet scaleSet = new AnimatorSet();
                scaleSet.setDuration(500);
                scaleSet.play(firstAnimation).with(secondAnimation);
                scaleSet.start();
            }
            return convertView;
        }
    }

    /**
     * Shows flagged packages, loading each package's icon through PackageUtils on every getView
     * call.
     */
    private class DangerAppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dangerPackages.size();
        }

        @Override
        public Object getItem(int position) {
            return dangerPackages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_shortcut_app_grid_item, null);
            }
            Drawable drawable = PackageUtils.getPackageIcon(dangerPackages.get(position));
            ImageView image = ViewHolder.get(convertView, R.id.iv_image);
            image.setImageDrawable(drawable);
            return convertView;
        }
    }

    /**
     * Provides the shortcut-specific Facebook and AdMob layouts and 8 dp media padding. A shown ad
     * sets adShown, and an ad click finishes the screen.
     */
    private class ShortcutAdView extends AdViewConfig {

        public ShortcutAdView(View containerView, String fbKey, String admobKey, int admobType, String adTag, boolean banner) {
            super(containerView, fbKey, admobKey, admobType, adTag, banner);
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_for_shortcut;
        }

        @Override
        public int getAdmobViewRes(int admobType, boolean isAppInstall) {
            // AdMob app-install ads and content ads each get their own shortcut layout.
            return isAppInstall ? R.layout.layout_admob_advanced_app_install_ad_for_shortcut : R.layout.layout_admob_advanced_content_ad_for_shortcut;
        }

        @Override
        public int getMediaViewPaddingLeft() {
            return DisplayUtils.dp2Px(8);
        }

        @Override
        public int getMediaViewPaddingRight() {
            return DisplayUtils.dp2Px(8);
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            adShown = true;
        }

        @Override
        public void onAdClicked(boolean created) {
            super.onAdClicked(created);
            ShortcutSecurityActivity.this.finish();
        }
    }
}
