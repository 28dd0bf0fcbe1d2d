/*
 * Reads screen size, density, orientation, power state and data-partition usage through
 * ApplicationEx's instance, which must already exist. Each value is read again on every call, so
 * results follow rotation and configuration changes.
 */
package bark.cleaner.n2.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.DisplayMetrics;

import bark.cleaner.n2.app.ApplicationEx;

/**
 * Screen sizes and units, from the application's resources.
 */
public class DisplayUtils {
    private static DisplayMetrics metrics() {
        return ApplicationEx.getInstance().getResources().getDisplayMetrics();
    }

    public static int dp2Px(float dp) {
        // Rounds to nearest: 10 dp at density 1.5 gives 15 px, and 3 dp gives 4.5, rounded to 5.
        return Math.round(dp * metrics().density);
    }

    public static int px2Dp(float px) {
        return Math.round(px / metrics().density);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static boolean isScreenLandscap() {
        return ApplicationEx.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isScreenOn() {
        PowerManager pm = (PowerManager) ApplicationEx.getInstance().getSystemService(Context.POWER_SERVICE);
        return pm.isInteractive();
    }

    /** Share of the data partition in use, 0 to 100. */
    public static float storagePercent() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long total = stat.getTotalBytes();
        if (total <= 0) {
            return 0;
        }
        // Multiplying by 100f makes the long byte counts a float before the division, e.g. 30 GB
        // used of 64 GB gives 46.875.
        return (total - stat.getAvailableBytes()) * 100f / total;
    }
}
