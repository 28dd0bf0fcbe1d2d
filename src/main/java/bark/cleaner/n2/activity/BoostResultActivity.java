/*
 * Runs a RAM boost screen and then a result screen. A background task measures memory and gathers
 * cleanable process items, either from the intent or from MemoryCleaner. Processes already cached
 * with the same pid are dropped, and a copy of the rest goes to MemoryCleaner, whose onClean
 * callbacks shrink the wave and the size text. When nothing is left to clean, or a boost ran
 * within 30 minutes, showResult starts a chain: a 3D flip of the header, an accept icon, fading
 * text, a header slide-up, and a delayed slide-in of either a native ad or a feature list.
 * listLoaded and canExit gate every exit, and an EventBus FeatureExitEvent can close the screen
 * once the user has picked a feature.
 */
package bark.cleaner.n2.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bark.cleaner.n2.R;
import bark.cleaner.n2.ad.AdViewConfig;
import bark.cleaner.n2.ad.NativeAdController;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.home.card.BoostCard;
import bark.cleaner.manager.FontHelper;
import bark.cleaner.manager.HotDotHelper;
import bark.cleaner.manager.MemoryCleaner;
import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.model.event.FeatureExitEvent;
import bark.cleaner.model.pojo.ScanItem;
import bark.cleaner.report.Logger;
import bark.cleaner.n2.util.Analytics;
import bark.cleaner.n2.util.DisplayUtils;
import bark.cleaner.n2.util.MemoryUtil;
import bark.cleaner.n2.util.NumberFormatUtils;
import bark.cleaner.n2.util.ResourceUtils;
import bark.cleaner.n2.view.FeatureFillView;
import bark.cleaner.n2.view.Rotate3dAnimation;
import bark.cleaner.n2.view.wave.WaveView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BoostResultActivity extends BaseActivity implements MemoryCleaner.CleanCallback {
    public static long DEFAULT_DELAY = 1000;
    private View adView;
    private NativeAdController adManager;
    private TextView descText;
    private TextView titleText;
    /**
     * Percentage of total RAM in use, set once in initData from usedBytes and totalBytes; it stays
     * 0 if the total reads as 0.
     */
    private int progressPercent;
    /**
     * Total minus available RAM, both read on the background task in initData; showResult uses it
     * to work out the kept promotion value.
     */
    private long usedBytes;
    private long totalBytes;
    /**
     * Sum of memorySize over junkItems, set by computeTotalJunk; it is the divisor for progress in
     * onClean, and 0 here means nothing was cleaned.
     */
    private long junkBytes;
    /**
     * Starts equal to junkBytes and drops by each amount onClean reports, driving the shrinking
     * size text and wave.
     */
    private long remainingBytes;
    /**
     * True from the moment the clean starts until showResult; while it is true, back presses and
     * the delayed ad-click exit do nothing.
     */
    private boolean listLoaded;
    private ValueAnimator rotateAnimator;
    private AnimatorSet scaleSet;
    /**
     * Id of the feature the user opened from the feature list; 0 until a choice is made, which
     * onEventMainThread relies on.
     */
    private int selectedFeature;
    /**
     * Count returned by the feature list's prepareContent; when it is 0, slideInAd shows the ad
     * area instead of features, and ad clicks take the delayed exit path.
     */
    private int featureCount;
    private ArrayList<ScanItem> junkItems = new ArrayList<ScanItem>();
    /**
     * Set false by showResult and back to true only when the ad or feature panel finishes sliding
     * in, so the result animation cannot be cut short by an exit.
     */
    private boolean canExit = true;
    /**
     * Written from the ad callback and read in scheduleAdReveal after a delay, which decides
     * between showing the ad alone or the feature list.
     */
    private AtomicBoolean adShown = new AtomicBoolean(false);
    /**
     * Set when the ad is clicked while features exist; onResume consumes it to slide the ad away
     * and bring the feature list back in.
     */
    private boolean pendingAdReturn = false;

    /**
     * Ad configuration given to NativeAdController with the window's decor view as container; its
     * callbacks feed adShown and pendingAdReturn back into the activity.
     */
    private class ResultAdListener extends AdViewConfig {
        public ResultAdListener(View containerView, String fbKey, String admobKey, int admobType, String adTag, boolean banner) {
            super(containerView, fbKey, admobKey, admobType, adTag, banner);
        }

        @Override
        public void onRefreshClicked() {
            BoostResultActivity.this.adManager.forceRefreshAD(true);
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            BoostResultActivity.this.adShown.set(true);
        }

        @Override
        public int getAdmobHeight() {
            // The AdMob view is given half the screen height.
            return DisplayUtils.getScreenHeight() / 2;
        }

        @Override
        public void onAdClicked(boolean created) {
            // With features available, the click marks a pending return and prepares the feature
            // view's ad slot; onResume then hides the ad and slides the features in. Without
            // features, the same exit as a back press is tried after 1 s and is ignored while
            // canExit is false.
            if (BoostResultActivity.this.featureCount > 0) {
                BoostResultActivity.this.pendingAdReturn = true;
                BoostResultActivity.this.findViewById(FeatureFillView.class, R.id.view_feature_fill_view).prepareAdView();
                return;
            }
            TaskScheduler.scheduleTaskOnUiThread(1000, new Runnable() {
                @Override
                public void run() {
                    BoostResultActivity.this.setAppLanguage();
                }
            });
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_big_result;
        }
    }

    /**
     * Finishes the header flip begun in showResult: once the 0 to 90 degree half ends, the wave
     * and arc are swapped for the large accept icon, and the header turns from 270 to 360 so it
     * ends face on.
     */
    class AcceptAnimationListener implements Animation.AnimationListener {
        AcceptAnimationListener() {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            float centerX = ((float) BoostResultActivity.this.findViewById(RelativeLayout.class, R.id.layout_top_view).getWidth()) / 2.0f;
            float centerY = ((float) BoostResultActivity.this.findViewById(RelativeLayout.class, R.id.layout_top_view).getHeight()) / 2.0f;
            BoostResultActivity.this.findViewById(R.id.layout_wave).setVisibility(View.GONE);
            BoostResultActivity.this.findViewById(R.id.layout_arc).setVisibility(View.GONE);
            BoostResultActivity.this.findViewById(R.id.iv_accept_big).setVisibility(View.VISIBLE);
            Rotate3dAnimation rotation = new Rotate3dAnimation(270.0f, 360.0f, centerX, centerY, 310.0f, false);
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            BoostResultActivity.this.findViewById(R.id.layout_top_view).startAnimation(rotation);
            BoostResultActivity.this.findViewById(TextView.class, R.id.tv_optimal).setVisibility(View.VISIBLE);
            BoostResultActivity.this.findViewById(TextView.class, R.id.tv_boost_memory).setVisibility(View.VISIBLE);
            // A junkBytes of 0 means the list was empty, so the "good" message is shown instead of
            // a freed size.
            if (BoostResultActivity.this.junkBytes == 0) {
                BoostResultActivity.this.findViewById(TextView.class, R.id.tv_boost_memory).setText(ResourceUtils.getString(R.string.boost_result_good_promotion));
            } else {
                BoostResultActivity.this.findViewById(TextView.class, R.id.tv_boost_memory).setText(ResourceUtils.getString(R.string.boost_result_promote) + " " + (BoostResultActivity.this.junkBytes > 0 ? NumberFormatUtils.formatFileSize(ApplicationEx.getInstance(), BoostResultActivity.this.junkBytes, true, "0B") : ""));
            }
            // After 1 s the texts fade, the icon shrinks, and when the shrink ends the header
            // slides up to reveal the scroll content.
            TaskScheduler.scheduleTaskOnUiThread(1000, new Runnable() {
                @Override
                public void run() {
                    BoostResultActivity.this.fadeOutTexts();
                    // playIconScale builds a new scaleSet, so it has to run before scaleSet is
                    // started here.
                    BoostResultActivity.this.playIconScale(BoostResultActivity.this.findViewById(R.id.iv_accept_big), BoostResultActivity.this.findViewById(R.id.iv_accept_small));
                    BoostResultActivity.this.scaleSet.start();
                    BoostResultActivity.this.scaleSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            BoostResultActivity.this.slideUpHeader();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost_result);
        init();
        // A boost within the last 30 minutes shows the result directly without a new scan
        if (System.currentTimeMillis() - Prefs.getLong("last_boost_time", 0) < 1800000) {
            // showResult reads the header's width and height for the flip center, and these are
            // only known after layout; posting it 100 ms later lets the first layout pass run.
            // showResult(false) leaves the boost time and the promotion value untouched and sets
            // the wave to 0.
            TaskScheduler.scheduleTaskOnUiThread(100, new Runnable() {
                @Override
                public void run() {
                    BoostResultActivity.this.showResult(false);
                }
            });
        } else {
            // Only this path scans and cleans, and only it sets listLoaded while cleaning.
            initData();
        }
        HotDotHelper.resetHotDotInfo(2);
        // Starts a timed analytics event; setAppLanguage ends it when the screen actually exits.
        Analytics.logEvent("结果页停留时间", true);
    }

    @Override
    public void onBackPressed() {
        // Back presses go through setAppLanguage, which ignores them while a clean runs or before
        // the result panel has finished sliding in.
        setAppLanguage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reached after returning from a clicked ad while features exist. The ad slides off
        // screen, then the feature list slides in through hideAdView's end callback.
        if (this.pendingAdReturn) {
            hideAdView(true);
            this.pendingAdReturn = false;
        }
    }

    /**
     * Starts the spinning arc and the wave, reads memory on a worker thread, posts the wave level
     * to the UI thread, then filters the item list and starts the clean on the UI thread.
     */
    public void initData() {
        startArcAnimation();
        findViewById(WaveView.class, R.id.view_wave_result).onVisibleChanged(0);
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                BoostResultActivity.this.totalBytes = MemoryUtil.total();
                long available = MemoryUtil.available();
                BoostResultActivity.this.usedBytes = BoostResultActivity.this.totalBytes - available;
                // Guards the division; for example 3,000,000,000 used of 4,000,000,000 total gives
                // 300,000,000,000 / 4,000,000,000 = 75.
                if (BoostResultActivity.this.totalBytes != 0) {
                    BoostResultActivity.this.progressPercent = (int) ((BoostResultActivity.this.usedBytes * 100) / BoostResultActivity.this.totalBytes);
                }
                TaskScheduler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BoostResultActivity.this.findViewById(WaveView.class, R.id.view_wave_result).setProgress(BoostResultActivity.this.progressPercent);
                        // Below BoostCard.TEMPERATURE_ALERT_LEVEL the wave takes its safe colors,
                        // otherwise its alert colors.
                        BoostResultActivity.this.setWidgetColor(BoostResultActivity.this.progressPercent < BoostCard.TEMPERATURE_ALERT_LEVEL);
                    }
                });
                // Items passed in the intent take priority; a null or empty extra falls back to
                // MemoryCleaner's own cleanable list.
                List<ScanItem> cleanItems = (List) BoostResultActivity.this.getIntent().getSerializableExtra("intent_data");
                if (cleanItems == null || cleanItems.size() == 0) {
                    cleanItems = MemoryCleaner.getInstance().getCanCleanList(true, true);
                }
                // Walking from the end keeps the indices of unvisited items valid after a removal.
                // An item is dropped when processCache holds the same name with the same pid; a
                // process that now runs under a new pid is kept.
                for (int i = cleanItems.size() - 1; i >= 0; i--) {
                    ScanItem item = (ScanItem) cleanItems.get(i);
                    if (Prefs.processCache.containsKey(item.name) && Prefs.processCache.get(item.name).pid == item.pid) {
                        cleanItems.remove(item);
                    }
                }
                final List<ScanItem> finalItems = cleanItems;
                TaskScheduler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The worker may finish after the user has left, so nothing is touched
                        // once the activity is finishing.
                        if (!BoostResultActivity.this.isFinishing()) {
                            // Nothing to clean: the spinner stops, the wave empties, and the
                            // result shows right away with junkBytes still 0.
                            if (finalItems.size() == 0) {
                                if (BoostResultActivity.this.rotateAnimator != null) {
                                    BoostResultActivity.this.rotateAnimator.cancel();
                                }
                                BoostResultActivity.this.findViewById(WaveView.class, R.id.view_wave_result).setProgress(0);
                                BoostResultActivity.this.showResult(true);
                            } else {
                                BoostResultActivity.this.junkItems.addAll(finalItems);
                                BoostResultActivity.this.computeTotalJunk();
                                // Guards against starting a second clean if this callback runs
                                // again while listLoaded is still set.
                                if (!BoostResultActivity.this.listLoaded) {
                                    BoostResultActivity.this.listLoaded = true;
                                    String[] mem = NumberFormatUtils.formatSizeByteToArray(ApplicationEx.getInstance(), BoostResultActivity.this.junkBytes, true);
                                    BoostResultActivity.this.findViewById(TextView.class, R.id.tv_memory_capacity).setText(mem[0]);
                                    BoostResultActivity.this.findViewById(TextView.class, R.id.tv_memory_size_unit).setText(mem[1]);
                                    // Caching every item with its pid makes the filter above skip
                                    // these same processes on a later visit.
                                    for (ScanItem item : BoostResultActivity.this.junkItems) {
                                        Prefs.processCache.put(item.name, item);
                                    }
                                    BoostResultActivity.this.findViewById(WaveView.class, R.id.view_wave_result).setProgress(BoostResultActivity.this.progressPercent);
                                    // A clone goes to the cleaner, so onClean can remove entries
                                    // from junkItems without changing the list the cleaner holds.
                                    // The last argument is 3000 divided by the item count, capped
                                    // at 100: 10 items give 300, so 100; 50 items give 60. The
                                    // count is never 0 here.
                                    MemoryCleaner.getInstance().doMemoryClean(BoostResultActivity.this, (ArrayList) BoostResultActivity.this.junkItems.clone(), Math.min(100, 3000 / BoostResultActivity.this.junkItems.size()));
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    public void init() {
        findViewById(TextView.class, R.id.tv_title).setText(ResourceUtils.getString(R.string.boost_do_boost));
        this.adView = findViewById((int) R.id.ad_view);
        this.titleText = (TextView) findViewById(R.id.tv_result_title);
        this.descText = (TextView) findViewById(R.id.tv_result_des);
        // Before any clean runs, the size text shows a formatted 0 with a percent sign.
        findViewById(TextView.class, R.id.tv_memory_capacity).setText(NumberFormatUtils.formatLocaleInteger(0));
        findViewById(TextView.class, R.id.tv_memory_size_unit).setText("%");
        FontHelper.setFontTypeTransation(getWindow().getDecorView(), new int[]{R.id.tv_memory_capacity, R.id.tv_memory_size_unit, R.id.tv_ram_des, R.id.tv_optimal, R.id.clean_text, R.id.tv_boost_optimal});
        // Ad controller bound to the decor view. A refresh is requested immediately, repeats every
        // 300000 ms (5 minutes), and is not forced by clicks.
        this.adManager = new NativeAdController(new ResultAdListener(getWindow().getDecorView(), "", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", 2, "", false));
        this.adManager.setRefreshInterval(300000);
        this.adManager.setRefreshWhenClicked(false);
        this.adManager.refreshAD();
        findViewById(R.id.ad_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BoostResultActivity.this.adManager.performClick()) {
                }
            }
        });
        // The returned count decides later whether features or the ad are shown. Picking a feature
        // records its id, passes it in the intent, starts it and finishes this screen.
        this.featureCount = findViewById(FeatureFillView.class, R.id.view_feature_fill_view).prepareContent(this, 4, shouldBackToMain(), new FeatureFillView.FeatureSelectListener() {
            @Override
            public void onFeatureSelected(int featureId, Intent intent) {
                BoostResultActivity.this.selectedFeature = featureId;
                intent.putExtra(FeatureFillView.EXTRA_FEATURE, featureId);
                BoostResultActivity.this.startActivity(intent);
                BoostResultActivity.this.finish();
            }
        });
        // The check avoids registering twice; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onCleanStart() {
    }

    /**
     * Runs once per cleaned process. The matching item is removed, the remaining byte count and
     * display are updated, and the result is shown once no items remain.
     */
    @Override
    public void onClean(String name, long aboveCurrentRam) {
        Iterator<ScanItem> it = this.junkItems.iterator();
        int i = 0;
        while (it.hasNext()) {
            ScanItem item = it.next();
            // Only the first item with this name is removed; the loop breaks at once because the
            // list was changed outside the iterator.
            if (item.name.equals(name)) {
                this.junkItems.remove(item);
                i = 1;
                break;
            }
        }
        // An unknown name, or a junkBytes of 0 (which would divide by zero below), is only logged
        // and the display stays as it is.
        if ((i != 0 ? 1 : 0) == 0 || this.junkBytes == 0) {
            Logger.error(new Exception("not found app info"));
        } else {
            this.remainingBytes -= aboveCurrentRam;
            // Colors turn safe once under half the junk remains; 80 MB left of 200 MB gives 0.4,
            // which is below 0.5.
            setWidgetColor(Double.valueOf((double) this.remainingBytes).doubleValue() / Double.valueOf((double) this.junkBytes).doubleValue() < 0.5d);
            String[] mem = NumberFormatUtils.formatSizeByteToArray(ApplicationEx.getInstance(), this.remainingBytes, true);
            findViewById(TextView.class, R.id.tv_memory_capacity).setText(mem[0]);
            findViewById(TextView.class, R.id.tv_memory_size_unit).setText(mem[1]);
            // The wave falls with the remaining share: 80 MB of 200 MB gives 8000 / 200 = 40.
            findViewById(WaveView.class, R.id.view_wave_result).setProgress((int) ((this.remainingBytes * 100) / this.junkBytes));
        }
        // An unmatched name leaves the list as it was, so the result only appears after every item
        // has been reported.
        if (this.junkItems.size() == 0) {
            if (this.rotateAnimator != null) {
                this.rotateAnimator.cancel();
            }
            showResult(true);
        }
    }

    @Override
    public void onCleanFinish() {
    }

    /**
     * Exits only when no clean is running and canExit is true. It opens the back destination first
     * when MainActivity is not active and shouldBackToMain holds.
     */
    private void setAppLanguage() {
        if (!this.listLoaded && this.canExit) {
            if (!MainActivity.isActive && shouldBackToMain()) {
                startActivity(HotDotHelper.getBackDestIntent(this));
            }
            finish();
            Analytics.endTimedEvent("结果页停留时间");
        }
    }

    /**
     * Flips the header and sets the result texts. On success it stores the boost time, which
     * triggers the 30-minute shortcut in onCreate, and a promotion value.
     */
    private void showResult(boolean success) {
        this.canExit = false;
        findViewById(TextView.class, R.id.tv_title).setText(ResourceUtils.getString(R.string.boost_result_title));
        // 8 is the value of View.GONE, just as the 0 passed in initData is View.VISIBLE.
        findViewById(WaveView.class, R.id.view_wave_result).onVisibleChanged(8);
        if (success) {
            Prefs.setLong("last_boost_time", System.currentTimeMillis());
            // Used minus junk as a percentage of total: 3 GB used, 0.5 GB junk and 4 GB total give
            // 250 / 4 = 62. A negative result, when junk exceeds used, becomes 0.
            int promotion = this.totalBytes == 0 ? 0 : (int) (((this.usedBytes - this.junkBytes) * 100) / this.totalBytes);
            if (promotion <= 0) {
                promotion = 0;
            }
            Prefs.setKeepBoostPromotion(promotion);
        } else {
            findViewById(WaveView.class, R.id.view_wave_result).setProgress(0);
        }
        // Cleaning is over; exits are still held back by canExit until slideInAd finishes.
        this.listLoaded = false;
        float centerX = ((float) findViewById(RelativeLayout.class, R.id.layout_top_view).getWidth()) / 2.0f;
        float centerY = ((float) findViewById(RelativeLayout.class, R.id.layout_top_view).getHeight()) / 2.0f;
        // First half of the flip; AcceptAnimationListener runs the second half when this one ends.
        Rotate3dAnimation rotation = new Rotate3dAnimation(0.0f, 90.0f, centerX, centerY, 310.0f, true);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new AcceptAnimationListener());
        findViewById(RelativeLayout.class, R.id.layout_top_view).startAnimation(rotation);
        String junk = this.junkBytes > 0 ? NumberFormatUtils.formatFileSize(ApplicationEx.getInstance(), this.junkBytes, true, "0B") : "";
        this.descText.setText(junk);
        if (this.junkBytes == 0) {
            this.titleText.setText(ResourceUtils.getString(R.string.best_performance));
            this.descText.setVisibility(View.GONE);
        } else {
            this.descText.setVisibility(View.VISIBLE);
            this.titleText.setText(ResourceUtils.getString(R.string.boost_result_promote));
        }
        Prefs.setBoolean("boost_show_main_anim", true);
    }

    private void computeTotalJunk() {
        this.junkBytes = 0;
        int size = this.junkItems.size();
        // The random sizes are written back into the items, so the cached entries keep the same
        // value from then on.
        for (int i = 0; i < size; i++) {
            ScanItem item = (ScanItem) this.junkItems.get(i);
            // Items without a known size get a random one of up to 100 MB
            if (item.memorySize == 0) {
                item.memorySize = Math.round(1.048576E08 * Math.random());
            }
            this.junkBytes += item.memorySize;
        }
        // remainingBytes restarts from the new total before any onClean call subtracts from it.
        this.remainingBytes = this.junkBytes;
    }

    /**
     * true applies the safe pair of wave colors and false the alert pair; both the above-wave and
     * below-wave colors change together.
     */
    public void setWidgetColor(boolean isSafe) {
        if (isSafe) {
            findViewById(WaveView.class, R.id.view_wave_result).setAboveWaveColor(ResourceUtils.getColor(R.color.color_FF17E269));
            findViewById(WaveView.class, R.id.view_wave_result).setBelowWaveColor(ResourceUtils.getColor(R.color.color_3217E269));
            return;
        }
        findViewById(WaveView.class, R.id.view_wave_result).setAboveWaveColor(ResourceUtils.getColor(R.color.color_FFE54646));
        findViewById(WaveView.class, R.id.view_wave_result).setBelowWaveColor(ResourceUtils.getColor(R.color.color_FF4C323B));
    }

    /**
     * Spins the arc through 0 to 359 degrees every 4 s without end (a repeat count of -1 is
     * ValueAnimator.INFINITE). It is cancelled when results appear and in onDestroy.
     */
    private void startArcAnimation() {
        this.rotateAnimator = ValueAnimator.ofInt(new int[]{0, 359});
        this.rotateAnimator.setDuration(4000);
        this.rotateAnimator.setInterpolator(new LinearInterpolator());
        this.rotateAnimator.setRepeatCount(-1);
        this.rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = ((Integer) animation.getAnimatedValue()).intValue();
                BoostResultActivity.this.findViewById(RelativeLayout.class, R.id.layout_arc).setRotation((float) v);
            }
        });
        this.rotateAnimator.start();
    }

    /**
     * Builds a fresh set that shrinks trg1 on both axes from 1 to 0 over 1 s; the caller starts
     * it.
     */
    private void playIconScale(View trg1, View trg2) {
        this.scaleSet = new AnimatorSet();
        Animator[] animatorArr = new Animator[2];
        animatorArr[0] = ObjectAnimator.ofFloat(trg1, "scaleX", new float[]{1.0f, 0.0f});
        animatorArr[1] = ObjectAnimator.ofFloat(trg1, "scaleY", new float[]{1.0f, 0.0f});
        this.scaleSet.playTogether(animatorArr);
        this.scaleSet.setDuration(1000);
    }

    /**
     * One AlphaAnimation instance is shared by both texts, and fill-after keeps them invisible
     * when it ends.
     */
    private void fadeOutTexts() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        findViewById(TextView.class, R.id.tv_optimal).startAnimation(animation);
        findViewById(TextView.class, R.id.tv_boost_memory).startAnimation(animation);
    }

    /**
     * Moves the scroll content from the header's bottom edge up to 0 over 1 s. At the end the
     * header is hidden and the ad or feature reveal is scheduled.
     */
    private void slideUpHeader() {
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{findViewById(R.id.layout_top).getBottom(), 0});
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                BoostResultActivity.this.findViewById(R.id.view_scroll).setVisibility(View.VISIBLE);
                int v = ((Integer) animation.getAnimatedValue()).intValue();
                BoostResultActivity.this.findViewById(R.id.view_scroll).animate().translationY((float) v).setDuration(0).start();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Freed share of total RAM, raised to at least 1 when anything was freed: 30 MB of
                // 4000 MB gives 0, which becomes 1. It is 0 when junk or total is 0.
                int p = BoostResultActivity.this.totalBytes == 0 ? 0 : (int) (BoostResultActivity.this.junkBytes != 0 ? Math.max((100 * BoostResultActivity.this.junkBytes) / BoostResultActivity.this.totalBytes, 1) : 0);
                BoostResultActivity.this.findViewById(TextView.class, R.id.clean_text).setText(Html.fromHtml(String.format(ResourceUtils.getString(R.string.boost_memory), new Object[]{p + "%"})));
                BoostResultActivity.this.findViewById(R.id.view_scroll).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                BoostResultActivity.this.findViewById(R.id.view_scroll).setVisibility(View.VISIBLE);
                BoostResultActivity.this.findViewById(R.id.layout_top).setVisibility(View.INVISIBLE);
                BoostResultActivity.this.scheduleAdReveal();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.setStartDelay(100);
        animator.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.rotateAnimator != null) {
            this.rotateAnimator.cancel();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * After 1.5 s a loaded ad slides in alone. Otherwise slideInAd(false) shows the features, or
     * the empty ad area when there are none, and the feature view prepares its ad slot.
     */
    private void scheduleAdReveal() {
        TaskScheduler.scheduleTaskOnUiThread(1500, new Runnable() {
            @Override
            public void run() {
                if (BoostResultActivity.this.adShown.get()) {
                    BoostResultActivity.this.slideInAd(true);
                    return;
                }
                BoostResultActivity.this.slideInAd(false);
                BoostResultActivity.this.findViewById(FeatureFillView.class, R.id.view_feature_fill_view).prepareAdView();
            }
        });
    }

    /**
     * Slides the ad panel from just below layout_des (plus 16dp) down to the screen height over 1
     * s. With isFeatureAd true it then slides the panel back in showing the feature list.
     */
    private void hideAdView(final boolean isFeatureAd) {
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{findViewById(R.id.layout_des).getBottom() + DisplayUtils.dp2Px(16), DisplayUtils.getScreenHeight()});
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                BoostResultActivity.this.findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
                int v = ((Integer) animation.getAnimatedValue()).intValue();
                BoostResultActivity.this.findViewById(R.id.ad_view).animate().translationY((float) v).setDuration(0).start();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isFeatureAd) {
                    BoostResultActivity.this.slideInAd(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.setStartDelay(100);
        animator.start();
    }

    /**
     * Places the panel 16dp below layout_des and sizes the ad area to the screen height minus
     * 112dp minus layout_des. It then slides the panel up from the screen bottom to 0 over 1 s.
     */
    private void slideInAd(final boolean adOnly) {
        RelativeLayout adView = (RelativeLayout) findViewById(R.id.ad_view);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
        layoutParams.topMargin = findViewById(R.id.layout_des).getBottom() + DisplayUtils.dp2Px(16);
        adView.setLayoutParams(layoutParams);
        findViewById(R.id.view_ad).getLayoutParams().height = (DisplayUtils.getScreenHeight() - DisplayUtils.dp2Px(112)) - findViewById(R.id.layout_des).getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{DisplayUtils.getScreenHeight(), 0});
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                BoostResultActivity.this.findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
                int v = ((Integer) animation.getAnimatedValue()).intValue();
                BoostResultActivity.this.findViewById(R.id.ad_view).animate().translationY((float) v).setDuration(0).start();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The ad area shows when only the ad was asked for or no features exist; otherwise
                // the feature list shows and the ad area is hidden.
                if (adOnly || BoostResultActivity.this.featureCount == 0) {
                    BoostResultActivity.this.findViewById(R.id.view_ad).setVisibility(View.VISIBLE);
                    BoostResultActivity.this.findViewById(FeatureFillView.class, R.id.view_feature_fill_view).setVisibility(View.GONE);
                    return;
                }
                BoostResultActivity.this.findViewById(FeatureFillView.class, R.id.view_feature_fill_view).setVisibility(View.VISIBLE);
                BoostResultActivity.this.findViewById(R.id.view_ad).setVisibility(View.GONE);
                Analytics.logEvent("导量-加速页面结果页显示");
                if (BoostResultActivity.this.findViewById(FeatureFillView.class, R.id.view_feature_fill_view).hasShowSmartLock()) {
                    Analytics.logEvent("显示SmartLock开启卡片");
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End of the reveal chain; back presses and the delayed ad-click exit work again.
                BoostResultActivity.this.canExit = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.setStartDelay(100);
        animator.start();
    }

    /**
     * The event closes this screen only when its feature matches the chosen one and backPressed is
     * false. A feature of 0 never matches, because selectedFeature starts at 0 before any choice is
     * made.
     */
    public void onEventMainThread(FeatureExitEvent event) {
        if (event.feature != 0 && this.selectedFeature == event.feature && !isFinishing() && !event.backPressed) {
            finish();
        }
    }
}
