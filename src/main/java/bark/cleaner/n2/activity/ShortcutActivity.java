/*
 * Runs a one-shot memory boost screen. Unless a boost was recorded in the last 30 minutes, it
 * spins a scan icon while MemoryCleaner collects cleanable items on a background thread. It then
 * switches to a boost view where four icon slots keep flying toward the center showing package
 * icons, while a circular progress bar and a percent counter run for a duration based on the
 * package count. The result needs both animationsDone (set when the last flight ends) and
 * canShowResult (set by the progress timer). showResult stores the boost time, slides up an ad
 * panel, and closes the activity after three seconds unless an ad has shown.
 */
package bark.cleaner.n2.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bark.cleaner.n2.R;
import bark.cleaner.n2.ad.AdViewConfig;
import bark.cleaner.n2.ad.NativeAdController;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.report.Logger;
import bark.cleaner.manager.AppInfoManager;
import bark.cleaner.manager.MemoryCleaner;
import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.model.event.LongPressState;
import bark.cleaner.model.pojo.ScanItem;
import bark.cleaner.n2.util.DisplayUtils;
import bark.cleaner.n2.util.LocaleUtil;
import bark.cleaner.n2.util.NumberFormatUtils;
import bark.cleaner.n2.util.PackageUtils;
import bark.cleaner.n2.util.ResourceUtils;
import bark.cleaner.n2.view.CircleProgressBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShortcutActivity extends BaseActivity implements MemoryCleaner.CleanCallback {

    RelativeLayout scanLayout;
    RelativeLayout boostLayout;
    ImageView scanIcon;
    CircleProgressBar progressBar;
    TextView percentText;

    Animation rotateAnimation;
    private long scanStartTime;

    private NativeAdController adHelper;
    /**
     * packageNameSet removes duplicate names from the scan; packageNameList is the ordered list
     * fed to the slots, which startBoostAnim tops up with installed packages.
     */
    HashSet<String> packageNameSet = new HashSet<>();
    ArrayList<String> packageNameList = new ArrayList<>();
    /**
     * Holds the scan results; its size also drives the random percentage chosen in
     * getRandomBoostCount.
     */
    ArrayList<ScanItem> cleanableItems = new ArrayList<>();
    /**
     * The four icon slots, keyed 0 to 3, created by initBoostObjects only after the boost view's
     * entry animation ends.
     */
    SparseArray<BoostObject> boostObjects = new SparseArray<>();
    /**
     * Next position in packageNameList to hand to a slot; it only moves forward, so each name is
     * assigned once.
     */
    int boostIndex = 0;
    /**
     * Set once boostIndex reaches the end of the list; after that, a flight ending with a single
     * set still running marks all animations finished.
     */
    AtomicBoolean allObjectsPlayed = new AtomicBoolean(false);

    private boolean adShown = false;

    /**
     * Both flags start true so the recent-boost path in onCreate can show the result at once;
     * startBoostAnim clears both, and each is set back by a different path.
     */
    private boolean canShowResult = true;
    private boolean animationsDone = true;


    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Finishes only when every name has been assigned and isSingleAnimationRunning counts
            // exactly one slot set as running.
            if (allObjectsPlayed.get() && isSingleAnimationRunning()) {
                Logger.d("shortcut", "all played ....");
                animationsDone = true;
                showResult(true);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    /**
     * Scheduled every second by startBoostAnim; each run moves to the UI thread, assigns up to
     * four next package icons to the slots in order, marks them ready, then staggers their
     * flights. With 12 names, runs assign indices 0-3, 4-7 and 8-11, and the third run sets
     * allObjectsPlayed.
     */
    private Runnable boostTask = new Runnable() {
        @Override
        public void run() {
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    synchronized (packageNameList) {
                        // The loop stops at whichever runs out first, slots or names: with 2 names
                        // left only slots 0 and 1 become ready, and startObjectAnimations skips
                        // the rest.
                        for (int i = 0; (i < boostObjects.size()) && (boostIndex < packageNameList.size()); i++) {
                            String packageName = packageNameList.get(boostIndex);
                            BoostObject object = boostObjects.get(i);
                            object.icon.setImageDrawable(PackageUtils.getPackageIcon(packageName));
                            object.ready = true;
                            boostIndex++;
                        }
                    }
                    // Once the list is used up, later runs assign nothing but still call
                    // startObjectAnimations, which then finds no ready slot.
                    if (boostIndex >= packageNameList.size()) {
                        allObjectsPlayed.set(true);
                    }
                    startObjectAnimations();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A separate layout is used when the locale language is "tr".
        setContentView(LocaleUtil.get().getLanguage().equals("tr") ? R.layout.activity_shortcut_tr : R.layout.activity_shortcut);
        initViews();
        setAppLanguage();

        // If last_boost_time is under 1,800,000 ms (30 minutes) old, the scan is skipped and the
        // result shown without saving a new time; a missing pref reads as 0, so a first launch
        // scans.
        long delta = System.currentTimeMillis() - Prefs.getLong("last_boost_time", 0L);
        if (delta < 1000 * 60 * 30L) {
            showResult(false);
        } else {
            startScan();
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeating boostTask so it no longer fires after the activity is destroyed.
        TaskScheduler.removeScheduledTask(boostTask);
        EventBus.getDefault().unregister(this);
        adHelper = null;
    }

    /**
     * Called by EventBus on the main thread; a LongPressState with longPress false closes the
     * screen.
     */
    public void onEventMainThread(LongPressState event) {
        if (!event.longPress) {
            finish();
        }
    }

    private void setAppLanguage() {
        // Despite the method name, this only builds the ad controller on the window's decor view
        // and starts loading an ad.
        adHelper = new NativeAdController(new ShortcutAdView(getWindow().getDecorView(), "", "YOUR_ADMOB_AD_UNIT_ID", 2, "", false));
        adHelper.refreshAD();
    }

    private void initViews() {
        scanLayout = (RelativeLayout) findViewById(R.id.layout_scan);
        boostLayout = (RelativeLayout) findViewById(R.id.layout_boost);
        scanIcon = (ImageView) findViewById(R.id.iv_scan);
        progressBar = (CircleProgressBar) findViewById(R.id.cpb_boost_circle_bar);
        percentText = (TextView) findViewById(R.id.tv_boost_percent);
        percentText.setText(NumberFormatUtils.formatLocaleInteger(0));
        findViewById(TextView.class, R.id.tv_percent_unit).setText("%");
        // Pushes the ad panel one screen height below its laid-out position so it stays off screen
        // until animateAdView slides it up.
        RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.linAdView).getLayoutParams();
        adLayoutParams.topMargin = DisplayUtils.getScreenHeight();
        findViewById(R.id.linAdView).setLayoutParams(adLayoutParams);
    }

    private void startScan() {
        Logger.d("ShortcutActivity", "startScan");
        scanLayout.setVisibility(View.VISIBLE);
        boostLayout.setVisibility(View.INVISIBLE);
        startRotateAnimation();
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread through TaskScheduler.run; the result is passed back
                // to the UI thread below.
                final List<ScanItem> cleanList = MemoryCleaner.getInstance().getCanCleanList(true, true);
                long currentTime = System.currentTimeMillis();
                // Pads the scan so the spinning icon shows for at least 2 seconds from
                // startRotateAnimation: a 600 ms scan waits another 1400 ms, and a scan over 2 s
                // posts with delay 0.
                TaskScheduler.scheduleTaskOnUiThread(Math.max(0L, 2000L - (currentTime - scanStartTime)), new Runnable() {
                    @Override
                    public void run()
                    {
                        if (isFinishing()) {
                            return;
                        }
                        cleanableItems.addAll(cleanList);
                        for (ScanItem scanItem : cleanList) {
                            // Names pass through the set to drop duplicates, so packageNameList
                            // follows HashSet iteration order rather than scan order.
                            packageNameSet.add(scanItem.name);
                        }
                        packageNameList.addAll(packageNameSet);
                        // The clean starts a second later and gets its own shallow copy of
                        // cleanableItems; its callbacks below do nothing.
                        TaskScheduler.scheduleTaskOnUiThread(1000L, new Runnable() {
                            @Override
                            public void run() {
                                MemoryCleaner.getInstance().doMemoryClean(ShortcutActivity.this, (ArrayList) cleanableItems.clone(), 50L);
                            }
                        });
                        // Hiding the description starts the shrink of the scan icon and the move
                        // to the boost view.
                        hideDescription();
                    }
                });
            }
        });
    }

    private void startRotateAnimation() {
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.boost_scan_rotate_animation);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        scanIcon.startAnimation(rotateAnimation);
        // The 2-second padding in startScan is measured from this timestamp.
        scanStartTime = System.currentTimeMillis();
    }

    private void hideDescription() {
        findViewById(R.id.tv_desc).setVisibility(View.GONE);
        playFadeOutAnimation();
    }

    private void playFadeOutAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        final AnimationSet fadeOutAnimationSet = new AnimationSet(true);
        fadeOutAnimationSet.addAnimation(alphaAnimation);
        fadeOutAnimationSet.addAnimation(scaleAnimation);
        fadeOutAnimationSet.setFillAfter(true);
        fadeOutAnimationSet.setDuration(800L);
        // Posted with zero delay, so the center view's grow-in begins on a later UI turn, after
        // the scan icon's shrink below has started; the two then overlap.
        TaskScheduler.scheduleTaskOnUiThread(0L, new Runnable() {
            @Override
            public void run() {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(alphaAnimation);
                animationSet.addAnimation(scaleAnimation);
                animationSet.setDuration(1000L);
                animationSet.setFillAfter(true);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        initBoostObjects();
                        startBoostAnim();
                        startProgressAnim();
                        startPercentAnim();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                boostLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.layout_anim_center).startAnimation(animationSet);
            }
        });
        scanIcon.clearAnimation();
        scanIcon.startAnimation(fadeOutAnimationSet);
    }

    private float[] getAnimCenter() {
        RelativeLayout center = (RelativeLayout) findViewById(R.id.layout_anim_center);
        // Midpoint of the center view's layout bounds, using integer division before conversion:
        // left 100 and right 301 give 200.
        float x = (center.getLeft() + center.getRight()) / 2;
        float y = (center.getTop() + center.getBottom()) / 2;
        return new float[]{x, y};
    }

    private float[] getTargetPosition(View view) {
        float[] animCenter;
        if (view == null) {
            animCenter = new float[]{0, 0};
        } else {
            float[] center = getAnimCenter();
            // Subtracts half the view's size so the view's center, not its top-left corner, lands
            // on the center point; a null view maps to the origin.
            animCenter = new float[]{center[0] - view.getWidth() / 2, center[1] - view.getHeight() / 2};
        }
        return animCenter;
    }

    /**
     * Locks boostObjects while counting the slot sets that report isRunning; true only for a count
     * of exactly one.
     */
    private boolean isSingleAnimationRunning() {
        synchronized (boostObjects) {
            int count = 0;
            for (int i = 0; i < boostObjects.size(); i++) {
                BoostObject object = boostObjects.get(i);
                if (object.animatorSet.isRunning()) {
                    count++;
                }
            }
            return count == 1;
        }
    }

    /**
     * Moves the icon from its current spot to the center while fading to 0 and shrinking to 20%
     * over 500 ms with acceleration. Start values are captured here, so each restart of the reused
     * set flies again from the slot's original position.
     */
    private AnimatorSet createFlyAnimator(View view) {

        float[] position = getTargetPosition(view);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "x", view.getX(), position[0]);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "y", view.getY(), position[1]);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.2f);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.2f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.play(animatorX).with(animatorY).with(animatorAlpha).with(animatorScaleX).with(animatorScaleY);
        animatorSet.setDuration(500);
        // The shared listener is how the end of the final flight is detected.
        animatorSet.addListener(animatorListener);
        return animatorSet;
    }

    private BoostObject createBoostObject(int i) {
        BoostObject object = new BoostObject();
        // initBoostObjects passes 0 to 3, each bound to its own icon view.
        switch (i) {
            case 0:
                object.icon = (ImageView) findViewById(R.id.iv_object_0);
                break;
            case 1:
                object.icon = (ImageView) findViewById(R.id.iv_object_1);
                break;
            case 2:
                object.icon = (ImageView) findViewById(R.id.iv_object_2);
                break;
            case 3:
                object.icon = (ImageView) findViewById(R.id.iv_object_3);
                break;
        }
        object.animatorSet = createFlyAnimator(object.icon);
        object.ready = false;
        return object;
    }

    private void initBoostObjects() {
        for (int i = 0; i < 4; i++) {
            BoostObject object = createBoostObject(i);
            boostObjects.put(i, object);
        }
    }
    private void startBoostAnim()
    {
        Logger.d("ShortcutActivity", "startBoostAnim");
        // Tops the list up to 12 names with installed packages not already listed, so at least
        // three batches of four fly when enough packages exist.
        if (packageNameList.size() < 12) {
            List<PackageInfo> packageInfoList = AppInfoManager.getInstance().getPackageInfoList(false);
            for (PackageInfo packageInfo : packageInfoList) {
                if (!packageNameList.contains(packageInfo.packageName)) {
                    packageNameList.add(packageInfo.packageName);
                }
                if (packageNameList.size() >= 12) {
                    break;
                }
            }
        }
        scanLayout.setVisibility(View.INVISIBLE);
        boostLayout.setVisibility(View.VISIBLE);
        // Clearing both flags here means neither the progress timer nor the last flight can show
        // the result alone.
        canShowResult = false;
        animationsDone = false;
        // First run is immediate, then once every 1000 ms until showResult removes the task.
        TaskScheduler.scheduleTaskAtFixedRateIncludingTaskRunningTime(0L, 1000L, boostTask);
    }

    private void startObjectAnimations() {
        for (int i = 0; i < boostObjects.size(); i++) {
            final BoostObject object = boostObjects.get(i);
            // Slot i starts 200*i ms later (0, 200, 400, 600 ms). Only ready slots fly, and ready
            // is cleared on start, so a slot flies once per assignment.
            TaskScheduler.scheduleTaskOnUiThread(200 * i, new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && object.ready) {
                        object.icon.setVisibility(View.VISIBLE);
                        object.animatorSet.start();
                        object.ready = false;
                    }
                }
            });
        }
    }

    private long getBoostDuration()
    {
        // Integer division groups names into batches of four: 12 names give 3*1000 + 500 = 3500
        // ms, and 14 names give the same.
        long time = (packageNameList.size() / 4) * 1000L + 500L;
        Logger.d("shortcut", "duration: " + time);
        return time;
    }

    private void startProgressAnim() {
        progressBar.setProgressAnim(100);
        progressBar.setAnimationDuration(getBoostDuration());
        progressBar.startCustomAnimation();
        // After the duration this sets canShowResult; if the flights already set animationsDone
        // the result shows here, otherwise the last flight's end shows it.
        TaskScheduler.scheduleTaskOnUiThread(getBoostDuration(), new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    canShowResult = true;
                    showResult(true);
                }
            }
        });
    }

    private void startPercentAnim()
    {
        // Counts from 0 to 100 over the same duration as the progress bar, showing each value with
        // locale digits.
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(getBoostDuration());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int percent = (Integer) animation.getAnimatedValue();
                percentText.setText(NumberFormatUtils.formatLocaleInteger(percent));
            }
        });
        animator.start();
    }

    private void showResult(boolean savePrefs)
    {
        Logger.d("ShortcutActivity", "showResult");
        // Both flags must be true; on the recent-boost path they still hold their initial true
        // values.
        if (animationsDone && canShowResult) {
            // The time is stored only after a real boost animation, so the recent-boost path does
            // not extend the 30-minute window.
            if (savePrefs)
                Prefs.setLong("last_boost_time", System.currentTimeMillis());
            TaskScheduler.removeScheduledTask(boostTask);
            findViewById(R.id.linAdView).setVisibility(View.VISIBLE);
            boostLayout.setVisibility(View.INVISIBLE);
            // A count of 0, meaning nothing cleanable, shows the best-performance text instead of
            // a percentage.
            int count = getRandomBoostCount();
            if (count > 0) {
                findViewById(TextView.class, R.id.tvAppOptimization).setText(Html.fromHtml(String.format(ResourceUtils.getString(R.string.boost_memory), count + "%")));
            } else {
                findViewById(TextView.class, R.id.tvAppOptimization).setText(R.string.best_performance);
            }
            animateAdView();
            // If no ad has shown yet, a 3-second timer closes the screen unless one shows before
            // it fires; an ad click also closes it.
            if (!adShown) {
                TaskScheduler.scheduleTaskOnUiThread(3000L, new Runnable() {
                    @Override
                    public void run() {
                        if (!adShown) {
                            finish();
                        }
                    }
                });
            }
        }
    }

    private int getRandomBoostCount() {
        // nextInt(5) gives 0 to 4, so 1-3 items give 2 to 6, 4-8 items give 7 to 11, and 9 or more
        // give 12 to 16.
        int count = cleanableItems.size();
        Random random = new Random();
        if (count == 0) {
            return 0;
        } else if (count < 4) {
            return random.nextInt(5) + 2;
        } else if (count < 9) {
            return random.nextInt(5) + 7;
        } else {
            return random.nextInt(5) + 12;
        }
    }

    private void animateAdView() {
        int screenHeight = DisplayUtils.getScreenHeight();
        float originY = 0;
        // Lifts the panel by half of screen height plus 300 dp: a 1920 px screen at 3x density
        // gives -(1920 + 900) / 2 = -1410 px.
        float targetY = - (screenHeight + DisplayUtils.dp2Px(300)) / 2;

        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.linAdView), "translationY", originY, targetY);
        animator.setDuration(1000);
        animator.start();
    }

    @Override
    public void onCleanStart() {
        // do nothing
    }

    @Override
    public void onClean(String scanItemName, long cleanedBytes) {
        // do nothing
    }

    @Override
    public void onCleanFinish() {
        // do nothing
    }

    /**
     * Supplies this screen's ad layouts and 8 dp media padding; a shown ad sets adShown, which
     * cancels the auto-close, and a click finishes the activity.
     */
    private class ShortcutAdView extends AdViewConfig
    {

        public ShortcutAdView(View containerView, String fbKey, String admobKey, int admobType, String adTag, boolean banner) {
            super(containerView, fbKey, admobKey, admobType, adTag, banner);
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_for_shortcut;
        }

        @Override
        public int getAdmobViewRes(int admobType, boolean isAppInstall) {
            if (isAppInstall) {
                return R.layout.layout_admob_advanced_app_install_ad_for_shortcut;
            }
            return R.layout.layout_admob_advanced_content_ad_for_shortcut;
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
            finish();
        }

    }

    /**
     * One slot: its icon view, its reusable fly set, and a ready flag that boostTask sets when it
     * assigns a package and startObjectAnimations clears when the flight starts.
     */
    class BoostObject
    {
        ImageView icon;
        AnimatorSet animatorSet;
        boolean ready;
    }

}
