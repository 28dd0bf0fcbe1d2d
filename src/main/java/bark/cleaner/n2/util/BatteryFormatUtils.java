package bark.cleaner.n2.util;

import java.util.Locale;

/**
 * Battery figures as shown: shares (0 to 1) as percents, power in mAh, drain in mA.
 */
public class BatteryFormatUtils {
    public static String percentFormatPrecise(double share, int decimals) {
        return String.format(Locale.getDefault(), "%." + decimals + "f%%", share * 100);
    }

    public static String percentFormat(double share) {
        return percentFormatPrecise(share, 1);
    }

    public static String powerFormat(double mAh) {
        return String.format(Locale.getDefault(), "%.1fmAh", mAh);
    }

    public static String drainFormat(double mA) {
        return String.format(Locale.getDefault(), "%.1fmA", mA);
    }
}
