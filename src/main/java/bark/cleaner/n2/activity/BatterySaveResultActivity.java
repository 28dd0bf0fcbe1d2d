/*
 * Shows the result page after battery saving. It reads an extra-time value from the launching
 * intent and shows either a minute count or a fallback message. It also fills a panel of feature
 * cards and loads a native ad, which race to decide what appears. Whichever comes first, the ad's
 * onAdShow or a 1.5 second UI-thread timer, claims contentShown and slides the ad container up
 * from the bottom of the screen. The ad path shows the ad area and the timer path shows the
 * feature cards. An ad click with cards present sets pendingAnimation, which onResume consumes to
 * replay the slide. A FeatureExitEvent for the chosen card closes the page.
 */
package bark.cleaner.n2.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.manager.HotDotHelper;
import bark.cleaner.n2.R;
import bark.cleaner.n2.ad.AdViewConfig;
import bark.cleaner.n2.ad.NativeAdController;
import bark.cleaner.n2.model.event.FeatureExitEvent;
import bark.cleaner.n2.util.Analytics;
import bark.cleaner.n2.util.DisplayUtils;
import bark.cleaner.n2.util.NumberFormatUtils;
import bark.cleaner.n2.util.ResourceUtils;
import bark.cleaner.n2.view.FeatureFillView;

import com.power.battery.BatteryTimeUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class BatterySaveResultActivity extends BaseActivity {

    private TextView valueText;
    private TextView extendByText;

    private NativeAdController adBanner;
    /**
     * Set only by an ad click when cards exist; onResume clears it after one replay.
     */
    private boolean pendingAnimation;
    /**
     * Stays 0 until a card is picked, and is matched against FeatureExitEvent.feature.
     */
    private int selectedFeature;
    /**
     * Zero means no extension was passed and selects the fallback message.
     */
    private long batteryTimeExtra;
    /**
     * Shared by the timer and onAdShow so that only the first of them runs revealFeatureView.
     */
    private AtomicBoolean contentShown = new AtomicBoolean(false);
    /**
     * Card count reported by prepareContent. Zero forces the ad area on reveal and makes ad clicks
     * close the page instead.
     */
    private int featureCount;

    @Override
    protected void logActivity() {
        // Passing true opens a timed event that onFinish ends with the same name.
        Analytics.logEvent("结果页停留时间", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_battery_result);
        // Looks up views, so it must run after setContentView. It also registers this page on the
        // event bus.
        setAppLanguage();
        initAd();
        // Started right after the ad request so the timer can fall back to the cards if no ad
        // shows within 1.5 seconds.
        scheduleAdReveal();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the flag and then clearing it means each ad click triggers at most one slide.
        boolean animation = pendingAnimation;
        if (animation) {
            slideAdIn(true);
            pendingAnimation = false;
        }
    }

    private void setAppLanguage() {
        setPageTitle(R.string.result_page_battery_save);

        valueText = (TextView) findViewById(R.id.tv_extend_value);
        extendByText = (TextView) findViewById(R.id.tv_extend_by);

        batteryTimeExtra = getIntent().getLongExtra("intent_data", 0);
        if (batteryTimeExtra == 0) {
            extendByText.setVisibility(View.GONE);
            valueText.setText(R.string.battery_result_good_promotion);
        } else {
            // Example: if availBatteryTime returns 350, integer division gives 35, and the bonus
            // makes 37 to 39 minutes.
            int charge = (int) batteryTimeExtra;
            // estimated extra minutes plus a small random bonus of 2-4
            int availMin = BatteryTimeUtils.availBatteryTime(this, charge) / 10 + (int) (Math.random() * 3 + 2);
            valueText.setText(NumberFormatUtils.formatLocaleInteger(availMin) + ResourceUtils.getString(R.string.minute));
        }

        FeatureFillView onCreate = (FeatureFillView) findViewById(FeatureFillView.class, R.id.view_feature_fill_view);
        // The listener records the pick so a later exit event can match it. It passes the feature
        // on in the intent and closes this page.
        this.featureCount = onCreate.prepareContent(this, 8, shouldBackToMain(), new FeatureFillView.FeatureSelectListener() {
            @Override
            public void onFeatureSelected(int feature, Intent intent) {
                selectedFeature = feature;
                intent.putExtra(FeatureFillView.EXTRA_FEATURE, feature);
                startActivity(intent);
                finish();
            }
        });

        // The guard keeps repeated setup from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initAd() {
        adBanner = new NativeAdController(new BatterySaveResultActivity.ResultAdListener(getWindow().getDecorView(),
                "",
                "ca-app-pub-0000000000000000/0000000000", 2,
                "",
                false));
        adBanner.setRefreshWhenClicked(false);
        adBanner.refreshAD();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling without calling super, so every back press goes
        // through onFinish.
        onFinish();
    }

    public void onFinish() {
        // Opens the back destination only when MainActivity is not already running and
        // shouldBackToMain allows it.
        if (!MainActivity.isActive) {
            boolean backToMain = shouldBackToMain();
            if (backToMain) {
                Intent intent = HotDotHelper.getBackDestIntent(this);
                startActivity(intent);
            }
        }

        finish();
        Analytics.endTimedEvent("结果页停留时间");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made during setup so the bus no longer delivers events to this
        // page.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        adBanner = null;
    }

    private void scheduleAdReveal() {
        TaskScheduler.scheduleTaskOnUiThread(1500, new Runnable() {
            @Override
            public void run() {
                // Once onAdShow has set the flag, the timer does nothing.
                if (!contentShown.get()) {
                    contentShown.set(true);
                    revealFeatureView(false);
                    FeatureFillView fillView = (FeatureFillView) findViewById(FeatureFillView.class, R.id.view_feature_fill_view);
                    fillView.prepareAdView();
                }
            }
        });
    }

    private void slideAdIn(final boolean revealNow) {
        // Moves the ad container from just below layout_des (16dp gap) down to the screen height,
        // so it leaves the screen before being revealed again.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(findViewById(R.id.layout_des).getBottom() + DisplayUtils.dp2Px(16), DisplayUtils.getScreenHeight());

        valueAnimator.setDuration(1000L);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
                int margin = (int) animation.getAnimatedValue();
                BatterySaveResultActivity.this.findViewById(R.id.ad_view).animate().translationY(margin).setDuration(0).start();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With true, the end of the slide-out starts revealFeatureView(false), which
                // brings the container back showing the cards.
                if (revealNow) {
                    revealFeatureView(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The 100ms delay lets layout settle before getBottom is used in each frame.
        valueAnimator.setStartDelay(100L);
        valueAnimator.start();
    }

    private void revealFeatureView(final boolean addBackOnFinish) {
        RelativeLayout adView = (RelativeLayout) findViewById(R.id.ad_view);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
        // Anchors the container 16dp below layout_des; translationY then offsets it from this spot
        // during the animation.
        layoutParams.topMargin = findViewById(R.id.layout_des).getBottom() + DisplayUtils.dp2Px(16);
        adView.setLayoutParams(layoutParams);
        // Example: a 1920px screen at density 3 minus 336px for 112dp minus a layout_des of 600px
        // gives an ad area of 984px.
        findViewById(R.id.view_ad).getLayoutParams().height = DisplayUtils.getScreenHeight() - DisplayUtils.dp2Px(112) - findViewById(R.id.layout_des).getHeight();

        // Starting at the screen height and ending at 0 slides the container up from off-screen to
        // its anchored position.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(DisplayUtils.getScreenHeight(), 0);
        valueAnimator.setDuration(1000L);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Visibility is set on every frame so the container stays hidden until the first
                // frame, after the start delay.
                findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
                int margin = (int) animation.getAnimatedValue();
                BatterySaveResultActivity.this.findViewById(R.id.ad_view).animate().translationY(margin).setDuration(0).start();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The ad area wins when the caller asks for it or when there are no cards to show.
                // Otherwise the cards show and the display is logged.
                if (addBackOnFinish || featureCount == 0) {
                    BatterySaveResultActivity.this.findViewById(R.id.view_ad).setVisibility(View.VISIBLE);
                    BatterySaveResultActivity.this.findViewById(FeatureFillView.class, R.id.view_feature_fill_view).setVisibility(View.GONE);
                } else {
                    BatterySaveResultActivity.this.findViewById(FeatureFillView.class, R.id.view_feature_fill_view).setVisibility(View.VISIBLE);
                    BatterySaveResultActivity.this.findViewById(R.id.view_ad).setVisibility(View.GONE);
                    Analytics.logEvent("导量-省电结果页显示");
                    if (BatterySaveResultActivity.this.findViewById(FeatureFillView.class, R.id.view_feature_fill_view).hasShowSmartLock()) {
                        Analytics.logEvent("显示SmartLock开启卡片");
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setStartDelay(100);
        valueAnimator.start();

    }

    public void onEventMainThread(FeatureExitEvent event) {
        // A feature of 0 never matches, so events arrive ignored until a feature has been selected.
        // The page closes when the selected feature reports disabled.
        if (event.feature != 0 && selectedFeature == event.feature) {
            // Exits raised by a back press, or arriving while already finishing, leave the page
            // open.
            if (!isFinishing() && !event.backPressed) {
                finish();
            }
        }
    }

    private class ResultAdListener extends AdViewConfig {
        public ResultAdListener(View containerView, String fbKey, String admobKey, int admobType, String adTag, boolean banner) {
            super(containerView, fbKey, admobKey, admobType, adTag, banner);
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_big_result;
        }

        @Override
        public void onRefreshClicked() {
            // Goes through the controller created in initAd.
            adBanner.forceRefreshAD(true);
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            // Claiming the flag here cancels the timer's card reveal and shows the ad area
            // instead.
            if (!contentShown.get()) {
                contentShown.set(true);
                revealFeatureView(true);
            }
        }

        @Override
        public int getAdmobHeight() {
            // Example: on a 1920px-tall screen the ad gets 960px.
            return DisplayUtils.getScreenHeight() / 2;
        }

        @Override
        public void onAdClicked(boolean created) {
            // With cards present, the page stays and readies the fill view, and the slide runs
            // when the user returns. With no cards, the page closes one second later through
            // onFinish.
            if (featureCount > 0) {
                pendingAnimation = true;
                FeatureFillView fillView = (FeatureFillView) findViewById(FeatureFillView.class, R.id.view_feature_fill_view);
                fillView.prepareAdView();
            } else {
                TaskScheduler.scheduleTaskOnUiThread(1000, new Runnable() {
                    @Override
                    public void run() {
                        onFinish();
                    }
                });
            }
        }

    }
}
