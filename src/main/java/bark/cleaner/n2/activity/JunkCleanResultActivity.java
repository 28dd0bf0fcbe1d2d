/*
 * Shows how much junk was removed, then slides up a lower panel after 1.5 s or when an ad is
 * shown, whichever comes first; adShown lets only the first trigger act. The panel shows the ad
 * when the ad triggered it or when FeatureFillView offered no features, and the feature cards
 * otherwise. Picking a feature opens it and closes this page. After an ad click, the page either
 * waits for onResume to swap the ad back for the cards or leaves after one second.
 */
package bark.cleaner.n2.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bark.cleaner.n2.R;
import bark.cleaner.n2.ad.AdViewConfig;
import bark.cleaner.n2.ad.NativeAdController;
import bark.cleaner.n2.model.event.FeatureExitEvent;
import bark.cleaner.n2.util.Analytics;
import bark.cleaner.n2.util.DisplayUtils;
import bark.cleaner.n2.util.NumberFormatUtils;
import bark.cleaner.n2.view.FeatureFillView;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.manager.FontHelper;
import bark.cleaner.manager.HotDotHelper;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class JunkCleanResultActivity extends BaseActivity {

    private Context context;
    private long cleanedSize;
    private NativeAdController adManager;
    private int featureCount;
    /**
     * Set by an ad click when feature cards exist, so the next resume slides the ad away and
     * brings the cards back.
     */
    private boolean showAdOnResume;
    /**
     * One-shot guard shared by the 1.5 s timer and onAdShow: whichever sets it first decides what
     * the panel shows.
     */
    private AtomicBoolean adShown = new AtomicBoolean(false);
    /**
     * Code of the feature opened from this page; 0 until one is picked.
     */
    private int selectedFeature;


    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clean_result);

        setAppLanguage();

        HotDotHelper.resetHotDotInfo(1);
        scheduleAdReveal();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (showAdOnResume) {
            // Cleared so this happens once per ad click.
            animateAdIn(true);
            showAdOnResume = false;
        }
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    @Override
    protected void logActivity() {
        // Starts a timed event that exitPage ends under the same name.
        Analytics.logEvent("结果页停留时间", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        adManager = null;
    }

    private void setAppLanguage() {
        context = this;

        // 0 when the extra is missing, which shows the "best" status text instead of a size.
        cleanedSize = getIntent().getLongExtra("intent_data", 0);

        setPageTitle(R.string.result_page_junk_clean);

        if (cleanedSize <= 0) {
            findViewById(TextView.class, R.id.tv_clean_result_status).setText(getResources().getString(R.string.junk_clean_result_status_best));
        } else {
            findViewById(TextView.class, R.id.tv_clean_result_status).setText(
                    getResources().getString(R.string.cleaned) + ": "
                            + NumberFormatUtils.formatFileSize(this, cleanedSize, true, "0B")
            );
        }

        // No custom refresh interval is set here; the ad's height comes from ResultAdBanner as
        // half the screen.
        adManager = new NativeAdController(new ResultAdBanner(
                getWindow().getDecorView(), "", "ca-app-pub-0000000000000000/0000000002",
                2, "", false
        ));
        adManager.setRefreshWhenClicked(false);
        adManager.refreshAD();

        FontHelper.setFontTypeTransation(getWindow().getDecorView(),
                R.id.tv_clean_result_title);

        // featureCount is what prepareContent returns. A value of 0 makes revealFeatureOrAd show
        // the ad instead of the cards and makes an ad click leave the page.
        featureCount = findViewById(FeatureFillView.class, R.id.view_feature_fill_view)
                .prepareContent(this, 1, shouldBackToMain(), new FeatureFillView.FeatureSelectListener() {
                    @Override
                    public void onFeatureSelected(int featureCode, Intent intent) {
                        // Remembered so a later FeatureExitEvent for this feature can close the
                        // page.
                        selectedFeature = featureCode;
                        intent.putExtra(FeatureFillView.EXTRA_FEATURE, featureCode);
                        startActivity(intent);
                        finish();
                    }
                });
        // Guarded because EventBus refuses to register the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void exitPage() {
        if (!MainActivity.isActive && shouldBackToMain()) {
            startActivity(HotDotHelper.getBackDestIntent(this));
        }
        finish();
        // Ends the timed event started in logActivity.
        Analytics.endTimedEvent("结果页停留时间");
    }

    private void scheduleAdReveal() {
        TaskScheduler.scheduleTaskOnUiThread(1500L, new Runnable() {
            @Override
            public void run() {
                // The timer path passes false, so the cards show when featureCount is above 0 and
                // the ad shows otherwise.
                if (!adShown.get()) {
                    adShown.set(true);
                    revealFeatureOrAd(false);
                    findViewById(FeatureFillView.class, R.id.view_feature_fill_view).prepareAdView();
                }
            }
        });
    }

    private void animateAdIn(final boolean needRevealFeatureOrAd) {
        final int targetDis = DisplayUtils.getScreenHeight();
        // Moves the panel from just below the description (its bottom plus 16 dp) down to the
        // screen height, taking it off screen over one second.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(findViewById(R.id.layout_des).getBottom() + DisplayUtils.dp2Px(16), targetDis);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
                int v = (int) animation.getAnimatedValue();
                // Each frame sets the translation through a zero-length view animation, so the
                // view follows the animator directly.
                findViewById(R.id.ad_view).animate().translationY(v).setDuration(0).start();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The panel slides up again only after it has left; with false, it comes back
                // showing the cards.
                if (needRevealFeatureOrAd) {
                    revealFeatureOrAd(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        valueAnimator.setStartDelay(100);
        valueAnimator.start();
    }

    private void revealFeatureOrAd(final boolean fromAdClick) {
        final RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_view);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
        // Pins the panel's top 16 dp below the description, so it rests right under it when the
        // translation reaches 0.
        params.topMargin = findViewById(R.id.layout_des).getBottom() + DisplayUtils.dp2Px(16);
        adLayout.setLayoutParams(params);
        // The ad area fills the rest of the screen. For example, a 1920 px screen at 3x density
        // (112 dp = 336 px) with a 400 px description gives 1920 - 336 - 400 = 1184 px.
        findViewById(R.id.view_ad).getLayoutParams().height = (DisplayUtils.getScreenHeight()
                - DisplayUtils.dp2Px(112) - findViewById(R.id.layout_des).getHeight());

        final int targetDis = DisplayUtils.getScreenHeight();

        int start = targetDis;
        int end = 0;

        // Slides the panel up from one screen height below its laid-out spot to that spot.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
                int v = (int) animation.getAnimatedValue();
                findViewById(R.id.ad_view).animate().translationY(v).setDuration(0).start();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The content is chosen when the slide starts, so the panel arrives already
                // showing what it will keep.
                if (fromAdClick || featureCount == 0) {
                    findViewById(R.id.view_ad).setVisibility(View.VISIBLE);
                    findViewById(FeatureFillView.class, R.id.view_feature_fill_view).setVisibility(View.GONE);
                } else {
                    findViewById(FeatureFillView.class, R.id.view_feature_fill_view).setVisibility(View.VISIBLE);
                    findViewById(R.id.view_ad).setVisibility(View.GONE);
                    Analytics.logEvent("导量-垃圾清理结果页显示");
                    if (findViewById(FeatureFillView.class, R.id.view_feature_fill_view).hasShowSmartLock()) {
                        Analytics.logEvent("显示SmartLock开启卡片");
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        valueAnimator.setStartDelay(100);
        valueAnimator.start();
    }

    public void onEventMainThread(FeatureExitEvent event) {
        // feature != 0 keeps an event from matching before any feature is picked, since
        // selectedFeature starts at 0.
        if (event.feature != 0 && selectedFeature == event.feature && !isFinishing() && !event.backPressed) {
            finish();
        }
    }

    private class ResultAdBanner extends AdViewConfig {

        public ResultAdBanner(View containerView, String fbKey, String admobKey, int admobType, String adTag, boolean banner) {
            super(containerView, fbKey, admobKey, admobType, adTag, banner);
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_big_result;
        }

        @Override
        public void onRefreshClicked() {
            adManager.forceRefreshAD(true);
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            // Passes true so the panel shows the ad itself. If the timer already fired, the ad
            // appears without another slide.
            if (!adShown.get()) {
                adShown.set(true);
                revealFeatureOrAd(true);
            }
        }

        @Override
        public int getAdmobHeight() {
            // Half the screen height.
            return DisplayUtils.getScreenHeight() / 2;
        }

        @Override
        public void onAdClicked(boolean created) {
            // With cards available, the page stays and swaps the ad back out on resume; with none,
            // it exits after one second.
            if (featureCount > 0) {
                showAdOnResume = true;
                JunkCleanResultActivity.this.findViewById(FeatureFillView.class, R.id.view_feature_fill_view).prepareAdView();
            } else {
                TaskScheduler.scheduleTaskOnUiThread(1000L, new Runnable() {
                    @Override
                    public void run() {
                        exitPage();
                    }
                });
            }
        }

    }
}
