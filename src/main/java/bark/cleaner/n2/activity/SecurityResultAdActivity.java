/*
 * Shows the result screen after a security scan, with a native ad panel (ad_view) that slides up
 * from the bottom of the screen. onCreate starts the ad load, fills the feature view and starts a
 * 1500 ms timer. Whichever comes first, the ad's onAdShow or that timer, claims adShown and runs
 * showResultContent once. When the ad shows first, the panel holds the ad; when the timer wins, it
 * holds the feature cards if there are any. Clicking the ad either slides the panel out and back
 * with features on the next onResume, or exits the screen.
 */
package bark.cleaner.n2.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import bark.cleaner.n2.R;
import bark.cleaner.manager.FontHelper;
import bark.cleaner.manager.HotDotHelper;
import bark.cleaner.n2.util.Analytics;
import bark.cleaner.n2.util.DisplayUtils;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.ad.AdViewConfig;
import bark.cleaner.n2.ad.NativeAdController;
import bark.cleaner.n2.model.event.FeatureExitEvent;
import bark.cleaner.n2.view.FeatureFillView;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class SecurityResultAdActivity extends BaseActivity {


    /**
     * Built in setAppLanguage and cleared in onDestroy; the listener's refresh click goes through
     * it.
     */
    private NativeAdController adLoader;
    private View adContainer;
    /**
     * Zero until a feature card is picked; onEventMainThread compares incoming events against it.
     */
    private int selectedFeature;
    /**
     * Number of features prepareContent filled in; zero makes every reveal show the ad instead of
     * the features.
     */
    private int featureCount;
    /**
     * Set by an ad click that has features to show, and consumed by the next onResume.
     */
    private boolean pendingAnimation;

    /**
     * Claimed by the first of the timeout and the ad's onAdShow, so the panel is laid out and
     * animated only once.
     */
    private AtomicBoolean adShown = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.activity_security_ad_result);
        setAppLanguage();
        HotDotHelper.resetHotDotInfo(16);
        // Runs after setAppLanguage, so featureCount is already set when the reveal can fire.
        scheduleAdReveal();
    }

    @Override
    protected void logActivity() {
        // Same event name that exitResult ends with endTimedEvent, so it measures how long the
        // page stays open.
        Analytics.logEvent("\u7ed3\u679c\u9875\u505c\u7559\u65f6\u95f4", true);
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitResult, so it may open the back destination instead of only
        // closing.
        exitResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The clear comes after the call, so a later resume does not replay the animation.
        if (pendingAnimation) {
            this.animateAdIn(true);
            pendingAnimation = false;
        }
    }


    private void setAppLanguage() {
        setPageTitle(R.string.result_page_security);
        this.adContainer = findViewById(R.id.ad_view);
        adLoader = new NativeAdController(new ResultAdListener(getWindow().getDecorView(), "", "YOUR_ADMOB_AD_UNIT_ID", 2, "", false));
        adLoader.setRefreshWhenClicked(false);
        adLoader.refreshAD();
        FontHelper.setFontTypeTransation(getWindow().getDecorView(), new int[]{R.id.tv_secure});
        FeatureFillView featureFillView = findViewById(FeatureFillView.class, R.id.view_feature_fill_view);
        // A picked feature opens its own screen, carrying its id in EXTRA_FEATURE, and closes this
        // one.
        this.featureCount = featureFillView.prepareContent(this, 64, shouldBackToMain(), new FeatureFillView.FeatureSelectListener() {
            @Override
            public void onFeatureSelected(int feature, Intent intent) {
                selectedFeature = feature;
                intent.putExtra(FeatureFillView.EXTRA_FEATURE, feature);
                startActivity(intent);
                finish();
            }
        });

        // Registering the same subscriber twice makes greenrobot EventBus throw, so this checks
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void exitResult() {
        // Opens the back destination only when MainActivity is not already running and
        // shouldBackToMain allows it; the finish happens in every case.
        if (!MainActivity.isActive && shouldBackToMain()) {
            Intent intent = HotDotHelper.getBackDestIntent(this);
            startActivity(intent);
        }
        finish();
        Analytics.endTimedEvent("\u7ed3\u679c\u9875\u505c\u7559\u65f6\u95f4");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        adLoader = null;
    }


    private void scheduleAdReveal() {
        TaskScheduler.scheduleTaskOnUiThread(1500, new Runnable() {
            @Override
            public void run() {
                if (!adShown.get()) {
                    adShown.set(true);
                    // false leaves the choice to featureCount, so features are shown when there
                    // are any; prepareAdView is then called on the feature view.
                    showResultContent(false);
                    SecurityResultAdActivity.this.findViewById(FeatureFillView.class, R.id.view_feature_fill_view).prepareAdView();
                }
            }
        });
    }

    /**
     * Slides the panel down from just below layout_des to the screen height, pushing it off
     * screen. When showContentAfterwards is true, showResultContent then brings it back up.
     */
    private void animateAdIn(final boolean showContentAfterwards) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(
                findViewById(R.id.layout_des).getBottom() + DisplayUtils.dp2Px(16),
                DisplayUtils.getScreenHeight()
        );
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
                int value = (int) animation.getAnimatedValue();
                findViewById(R.id.ad_view).animate().translationY(value).setDuration(0).start();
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
                // showResultContent(false) slides the panel back in with the feature cards when
                // featureCount > 0.
                if (showContentAfterwards) showResultContent(false);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        valueAnimator.setStartDelay(100);
        valueAnimator.start();
    }

    /**
     * Pins the panel 16dp below layout_des and sizes the ad, then slides the panel from screen
     * height to 0. noFeature true forces the ad view; otherwise the feature view is used whenever
     * featureCount is above zero.
     */
    private void showResultContent(final boolean noFeature) {

        RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.ad_view)).getLayoutParams();
        adLayoutParams.topMargin = findViewById(R.id.layout_des).getBottom() + DisplayUtils.dp2Px(16);
        ((RelativeLayout) findViewById(R.id.ad_view)).setLayoutParams(adLayoutParams);

        // adjust ad height
        findViewById(R.id.view_ad).getLayoutParams().height = DisplayUtils.getScreenHeight() - DisplayUtils.dp2Px(112) - findViewById(R.id.layout_des).getHeight();

        ValueAnimator valueAnimator = ValueAnimator.ofInt(DisplayUtils.getScreenHeight(), 0);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
                int value = (int) animation.getAnimatedValue();
                findViewById(R.id.ad_view).animate().translationY(value).setDuration(0).start();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The views are swapped at animation start, so the panel already holds the right
                // content while it slides in.
                if (noFeature || featureCount == 0) {
                    findViewById(R.id.view_ad).setVisibility(View.VISIBLE);
                    findViewById(FeatureFillView.class, R.id.view_feature_fill_view).setVisibility(View.GONE);
                } else {
                    findViewById(FeatureFillView.class, R.id.view_feature_fill_view).setVisibility(View.VISIBLE);
                    findViewById(R.id.view_ad).setVisibility(View.GONE);
                    Analytics.logEvent("\u5bfc\u91cf-\u5b89\u5168\u626b\u63cf\u7ed3\u679c\u9875\u663e\u793a");
                    if (findViewById(FeatureFillView.class, R.id.view_feature_fill_view).hasShowSmartLock()) {
                        Analytics.logEvent("\u663e\u793aSmartLock\u5f00\u542f\u5361\u7247");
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

    /**
     * Ad callbacks tied to this screen's state: revealing, refreshing and the click flow.
     */
    private class ResultAdListener extends AdViewConfig {


        public ResultAdListener(View containerView, String fbKey, String admobKey, int admobType, String adTag, boolean banner) {
            super(containerView, fbKey, admobKey, admobType, adTag, banner);
        }

        @Override
        public void onRefreshClicked() {
            // Refresh is forced from here, since setRefreshWhenClicked was turned off.
            adLoader.forceRefreshAD(true);
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            // only the first reveal (ad or timeout) lays out the result content
            if (!adShown.get()) {
                adShown.set(true);
                // true keeps the ad in the panel and hides the features, even when featureCount is
                // above zero.
                showResultContent(true);
            }
        }

        @Override
        public int getAdmobHeight() {
            // For example, a 1920 px screen gives an AdMob height of 960 px.
            return DisplayUtils.getScreenHeight() / 2;
        }

        @Override
        public void onAdClicked(boolean created) {
            // With features, the animation waits for onResume, which runs after the user comes
            // back from the ad. Without features, the screen closes one second after the click.
            if (featureCount > 0) {
                pendingAnimation = true;
                findViewById(FeatureFillView.class, R.id.view_feature_fill_view).prepareAdView();
            } else {
                TaskScheduler.scheduleTaskOnUiThread(1000, new Runnable() {
                    @Override
                    public void run() {
                        exitResult();
                    }
                });
            }
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_big_result;
        }


    }

    /**
     * Closes this screen when the feature screen it opened reports an exit that was not a back
     * press.
     */
    public void onEventMainThread(FeatureExitEvent event) {
        // selectedFeature stays 0 until a feature is picked, so feature 0 is excluded to avoid
        // matching that default.
        if (event.feature != 0 && selectedFeature == event.feature && !this.isFinishing() && !event.backPressed) {
            finish();
        }
    }
}
