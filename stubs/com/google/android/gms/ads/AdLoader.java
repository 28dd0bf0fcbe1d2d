/* Stand-in for the ads SDK (ads are not rebuilt here): it never has an ad to show. */
package com.google.android.gms.ads;

public class AdLoader {
    public void loadAd(AdRequest request) {
    }
}
