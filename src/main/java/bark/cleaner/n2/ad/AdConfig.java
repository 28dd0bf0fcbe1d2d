/*
 * Static switches that NativeAdController.loadAd checks before it tries Facebook; facebookBlocked
 * is a mutable global.
 */
package bark.cleaner.n2.ad;

public class AdConfig {
    public static boolean facebookBlocked = true;

    public static boolean isFacebookEnable() {
        return false;
    }
}
