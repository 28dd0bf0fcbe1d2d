/*
 * Relays AdMob ad events for a NativeAdController. A load failure is only logged. An opened ad
 * reports a click and, when the callback asks for it, logs how long the ad had been shown.
 */
package bark.cleaner.n2.ad;

import bark.cleaner.report.Logger;
import bark.cleaner.n2.util.Analytics;

import com.google.android.gms.ads.AdListener;

import java.util.HashMap;
import java.util.Map;

class AdvancedAdListener extends AdListener {

	AdvancedAdListener(NativeAdController controller) {
		this.controller = controller;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		Logger.d("Advertisement", "admob advanced load fail: " + errorCode);
	}

	@Override
	public void onAdLoaded() {
	}

	@Override
	public void onAdOpened() {
		controller.callback.onAdClicked(controller.adCreated);
		if (controller.callback.shouldLogClickTime()) {
			Map<String, String> map = new HashMap<String, String>();
			// Elapsed milliseconds since the controller last showed an ad, sent as a string; an ad
			// shown at T and opened at T+3200 logs "3200".
			map.put("key", "" + (System.currentTimeMillis() - controller.lastShowTime));
			Analytics.logEvent("\u7ED3\u679C\u9875\u5E7F\u544A\u88AB\u70B9\u51FB\u7684\u65F6\u957F", map);
		}
	}

	final NativeAdController controller;
}
