/* Stand-in for the second ads SDK (ads are not rebuilt here): it never has an ad to show. */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
