/*
 * Shows the result of a cooling run: the temperature drop passed in "intent_data", a native ad,
 * and a panel of other features. setAppLanguage fills in the text, starts the ad controller and
 * the feature panel, and registers on EventBus. The ad panel then slides up once, either when the
 * ad first shows or after 1.5 s, whichever comes first, with adShown deciding which. After an ad
 * click the panel is either replayed on return, through pendingReveal and onResume, or the screen
 * closes after 1 s. Back and that delayed close both go through finishResult, which may route to
 * the main screen and ends the timed stay event that logActivity starts.
 */
package bark.cleaner.n2.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bark.cleaner.n2.R;
import bark.cleaner.manager.HotDotHelper;
import bark.cleaner.n2.util.Analytics;
import bark.cleaner.n2.util.DisplayUtils;
import bark.cleaner.n2.util.ResourceUtils;
import bark.cleaner.n2.view.FeatureFillView;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.ad.NativeAdController;
import bark.cleaner.n2.ad.AdViewConfig;
import bark.cleaner.n2.model.event.FeatureExitEvent;

import de.greenrobot.event.EventBus;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class CoolerResultActivity extends BaseActivity {

	/**
	 * Temperature drop read from the launching intent; 0 when the extra is absent.
	 */
	private long intentData;
	private TextView titleView;
	private Context context;
	private TextView descView;
	private View adView;
	private NativeAdController adManager;
	/**
	 * Set after an ad click when feature cards exist, and cleared in onResume after it replays the
	 * ad panel once the user returns.
	 */
	private boolean pendingReveal;
	/**
	 * Shared by the 1.5 s timer and onAdShow, so that animateResultSlide runs from only the first
	 * of the two.
	 */
	private  AtomicBoolean adShown=new AtomicBoolean(false);
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cooler_result);
		setAppLanguage();
		setupEmpty();
		scheduleAdReveal();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pendingReveal) {
			animateAdIn(true);
			pendingReveal = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		adManager = null;
	}

	@Override
	public void onBackPressed(){
		finishResult();
	}

	@Override
	protected void logActivity() {
		Analytics.logEvent("结果页停留时间", true);
	}

	@SuppressLint("DefaultLocale")
	private void setAppLanguage() {
		context = this;
		Intent intent = getIntent();
		intentData = intent.getLongExtra("intent_data", 0);
		adView = findViewById(R.id.ad_view);
		titleView = (TextView) findViewById(R.id.tv_result_title);
		descView = (TextView) findViewById(R.id.tv_result_des);
		
		((TextView) findViewById(R.id.tv_result_title)).setText(intentData > 0 ? String.format(Locale.getDefault(),"%d", intentData) + "℃" : "");
		// The title already shows a positive value such as 5 as "5℃"; a zero value switches it to
		// the optimal text and hides the description, while a negative value leaves the title
		// blank but still shows the reduce description.
		if (intentData == 0) {
			titleView.setText(ResourceUtils.getString(R.string.optimal_upper));
			descView.setVisibility(View.GONE);

		} else {
			descView.setVisibility(View.VISIBLE);
			descView.setText(ResourceUtils.getString(R.string.cooler_result_reduce));
		}
		setPageTitle(R.string.result_page_cooler);

		adManager = new NativeAdController(new ResultAdView(getWindow().getDecorView(), "", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", 2, "", false));
		// The refresh interval is 5 * 60 * 1000 = 300000 ms, five minutes.
		adManager.setRefreshInterval(5 * 60 * 1000L);
		adManager.setRefreshWhenClicked(false);
		adManager.refreshAD();
		findViewById(R.id.ad_view).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (adManager.performClick()) {

				}
			}
		});

		// prepareContent returns how many feature cards it filled; featureCount then decides
		// whether the slide shows the feature panel or the plain ad area, and what an ad click
		// does.
		featureCount = ((FeatureFillView) findViewById(FeatureFillView.class, R.id.view_feature_fill_view)).prepareContent(this,
				16, shouldBackToMain(), new FeatureFillView.FeatureSelectListener() {

					@Override
					public void onFeatureSelected(int feature, final Intent intent) {

						// Remembered so a later FeatureExitEvent for this feature can close the
						// screen.
						selectedFeature = feature;
						// Passes the feature id on so the started screen can report it back in a
						// FeatureExitEvent.
						intent.putExtra(FeatureFillView.EXTRA_FEATURE, feature);
						startActivity(intent);
						finish();
					}
				});
		// Registers only once, so onEventMainThread receives FeatureExitEvent; onDestroy
		// unregisters.
		if (!EventBus.getDefault().isRegistered(this)) {
			// 注册eventbus
			EventBus.getDefault().register(this);
		}
	}

	private void setupEmpty() {
	}

	/**
	 * Starts the back destination only when the main screen isn't active and shouldBackToMain
	 * allows it, then finishes; the timed event begun by logActivity ends here.
	 */
	private void finishResult() {
		if (!MainActivity.isActive && shouldBackToMain()) {
			startActivity(HotDotHelper.getBackDestIntent(this));
		}
		finish();
		Analytics.endTimedEvent("结果页停留时间");
	}

	private int selectedFeature;
	private int featureCount;

	public void onEventMainThread(FeatureExitEvent event) {

		// selectedFeature starts at 0, so the nonzero check keeps an event from closing the screen
		// before any feature was picked. The screen closes only when that feature goes on to its
		// result rather than being left by back.
		if (event.feature != 0 && selectedFeature == event.feature && !isFinishing()) {
			if (!event.backPressed) {
				finish();
				return;
			}
		}
	}


	private void scheduleAdReveal() {
		TaskScheduler.scheduleTaskOnUiThread(1500, new Runnable() {
			
			@Override
			public void run() {
				// If the ad has not shown within 1500 ms, this slides the panel in with external
				// false, so the feature panel appears whenever featureCount is nonzero.
				if(!adShown.get()){
					adShown.set(true);
				animateResultSlide(false);
				findViewById(FeatureFillView.class, R.id.view_feature_fill_view).prepareAdView();
				}
			}
		});
	}

	/**
	 * Slides the ad container down from 16 dp below layout_des's bottom to the screen height over
	 * 1000 ms after a 100 ms delay; with external set, it then calls animateResultSlide(false) to
	 * bring the panel back up.
	 */
	private void animateAdIn(final boolean external) {
		ValueAnimator valueAnimator = ValueAnimator.ofInt(findViewById(R.id.layout_des).getBottom() + DisplayUtils.dp2Px(16), DisplayUtils.getScreenHeight());
		valueAnimator.setDuration(1000);
		valueAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
				int value = (int) animation.getAnimatedValue();
				findViewById(R.id.ad_view).animate().translationY(value).setDuration(0).start();
			}
		});
		valueAnimator.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (external) {
					animateResultSlide(false);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		valueAnimator.setStartDelay(100);
		valueAnimator.start();
	}

	/**
	 * Places ad_view 16 dp below layout_des and sizes view_ad to the screen height minus 112 dp
	 * and layout_des's height, then moves ad_view from the screen height to 0 so it rises from
	 * below; e.g. a 1920 px screen, 112 dp as 336 px and a 400 px layout_des give view_ad 1184 px.
	 */
	private void animateResultSlide(final boolean external) {
		// set locations
		RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_view);
		RelativeLayout.LayoutParams adParams = (android.widget.RelativeLayout.LayoutParams) adLayout.getLayoutParams();
		adParams.topMargin = findViewById(R.id.layout_des).getBottom() + DisplayUtils.dp2Px(16);
		adLayout.setLayoutParams(adParams);
		findViewById(R.id.view_ad).getLayoutParams().height = DisplayUtils.getScreenHeight() - DisplayUtils.dp2Px(112) - findViewById(R.id.layout_des).getHeight();
		ValueAnimator valueAnimator = ValueAnimator.ofInt(DisplayUtils.getScreenHeight(), 0);
		valueAnimator.setDuration(1000);
		valueAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
				int marginY = (int) animation.getAnimatedValue();
				findViewById(R.id.ad_view).animate().translationY(marginY).setDuration(0).start();
			}
		});
		valueAnimator.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The ad area is shown when the slide came from an ad or when no feature cards
				// exist; otherwise the feature panel replaces it and its display is logged.
				if (external || featureCount == 0) {
					findViewById(R.id.view_ad).setVisibility(View.VISIBLE);
					findViewById(FeatureFillView.class, R.id.view_feature_fill_view).setVisibility(View.GONE);
				} else {
					findViewById(FeatureFillView.class, R.id.view_feature_fill_view).setVisibility(View.VISIBLE);
					findViewById(R.id.view_ad).setVisibility(View.GONE);
					Analytics.logEvent("导量-降温页面结果页显示");
					if (((FeatureFillView) findViewById(FeatureFillView.class, R.id.view_feature_fill_view)).hasShowSmartLock()) {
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

	private class ResultAdView extends AdViewConfig {

		public ResultAdView(View containerView, String fbKey, String admobKey, int admobType, String adTag, boolean banner) {

			super(containerView, fbKey, admobKey, admobType, adTag, banner);
		}

		@Override
		public void onRefreshClicked() {

			// Forces a refresh through the controller built around this config.
			adManager.forceRefreshAD(true);
		}

		@Override
		public void onAdShow() {

			super.onAdShow();
			// The first ad shown triggers the slide with external true, so the ad area, not the
			// feature panel, is revealed.
			if(!adShown.get()){
				adShown.set(true);
			animateResultSlide(true);
			}
		}

		@Override
		public int getAdmobHeight() {

			// Half the screen height, e.g. 960 px on a 1920 px screen.
			return DisplayUtils.getScreenHeight() / 2;
		}

		@Override
		public void onAdClicked(boolean created) {

			// With feature cards present, the panel is replayed when the user returns; without
			// them, the screen closes 1000 ms after the click.
			if (featureCount > 0) {
				pendingReveal = true;
				findViewById(FeatureFillView.class, R.id.view_feature_fill_view).prepareAdView();
			} else {
				TaskScheduler.scheduleTaskOnUiThread(1000, new Runnable() {

					@Override
					public void run() {

						finishResult();
					}
				});
			}
		}

		@Override
		public int getFbViewRes() {

			return R.layout.layout_facebook_ad_big_result;
		}
	}
}
