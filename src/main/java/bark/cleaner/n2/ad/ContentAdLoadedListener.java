package bark.cleaner.n2.ad;

import bark.cleaner.report.Logger;

import com.google.android.gms.ads.formats.NativeContentAd;

class ContentAdLoadedListener implements NativeContentAd.OnContentAdLoadedListener {

	ContentAdLoadedListener(NativeAdController adcontroller) {
		controller = adcontroller;
	}

	@Override
	public void onContentAdLoaded(NativeContentAd nativecontentad) {
		// A null ad is ignored, and the controller state is left as it was.
		if (nativecontentad != null) {
			Logger.d("Advertisement", "admob advanced - content ad loaded");
			controller.callback.onAdLoaded();
			controller.adLoaded = true;
			controller.admobLoaded = true;
			controller.lastShowTime = System.currentTimeMillis();
			// 0 is View.VISIBLE. The container is shown before fillContentAd replaces its
			// contents.
			controller.admobContainer.setVisibility(0);
			controller.fillContentAd(nativecontentad);
			controller.callback.onAdShow();
			return;
		}
		else {
			return;
		}
	}

	final NativeAdController controller;
}
