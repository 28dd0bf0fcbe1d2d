package bark.cleaner.n2.ad;

import bark.cleaner.report.Logger;
import bark.cleaner.n2.util.Analytics;

import com.google.android.gms.ads.AdListener;

import java.util.HashMap;
import java.util.Map;

class AdvancedAdListener extends AdListener {

	AdvancedAdListener(NativeAdController adcontroller) {
		controller = adcontroller;
	}

	@Override
	public void onAdFailedToLoad(int i) {
		Logger.d("Advertisement", (new StringBuilder()).append("admob advanced load fail: ").append(i).toString());
	}

	@Override
	public void onAdLoaded() {
	}

	@Override
	public void onAdOpened() {
		controller.callback.onAdClicked(controller.adCreated);
		if (controller.callback.shouldLogClickTime()) {
			Map map = new HashMap();
			map.put("key", (new StringBuilder()).append("").append(System.currentTimeMillis() - controller.lastShowTime).toString());
			Analytics.logEvent("\u7ED3\u679C\u9875\u5E7F\u544A\u88AB\u70B9\u51FB\u7684\u65F6\u957F", map);
		}
	}

	final NativeAdController controller;
}
