/* Stand-in for the ads SDK (ads are not rebuilt here): it never has an ad to show. */
package com.google.android.gms.ads;

public class AdSize {
    public AdSize(int widthDp, int heightDp) {
    }
}
