/*
 * Handles a loaded AdMob native content ad. It marks the controller as loaded from AdMob, stamps
 * the show time, renders the ad into the AdMob container and then reports the display to the
 * callback.
 */
package bark.cleaner.n2.ad;

import android.view.View;

import bark.cleaner.report.Logger;

import com.google.android.gms.ads.formats.NativeContentAd;

class ContentAdLoadedListener implements NativeContentAd.OnContentAdLoadedListener {

	ContentAdLoadedListener(NativeAdController controller) {
		this.controller = controller;
	}

	@Override
	public void onContentAdLoaded(NativeContentAd ad) {
		// A null ad is ignored, and every flag and the container are left untouched.
		if (ad != null) {
			Logger.d("Advertisement", "admob advanced - content ad loaded");
			controller.callback.onAdLoaded();
			controller.adLoaded = true;
			controller.admobLoaded = true;
			controller.lastShowTime = System.currentTimeMillis();
			// The container is shown before fillContentAd replaces its contents.
			controller.admobContainer.setVisibility(View.VISIBLE);
			controller.fillContentAd(ad);
			controller.callback.onAdShow();
		}
	}

	final NativeAdController controller;
}
