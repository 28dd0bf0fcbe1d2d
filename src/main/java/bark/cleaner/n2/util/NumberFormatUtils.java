package bark.cleaner.n2.util;

import android.content.Context;

import java.util.Locale;

/**
 * Numbers and byte sizes as shown to the user, in the current locale's digits.
 * Sizes are in 1024 steps: B, KB, MB, GB, TB.
 */
public class NumberFormatUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String formatLocaleInteger(long value) {
        return String.format(Locale.getDefault(), "%d", value);
    }

    /**
     * The size with its unit, e.g. "1.5MB". shortForm keeps one decimal (none from 100 up),
     * otherwise two. zeroText, when given, is shown for a size of zero or less.
     */
    public static String formatFileSize(Context context, long bytes, boolean shortForm, String... zeroText) {
        if (bytes <= 0 && zeroText != null && zeroText.length > 0) {
            return zeroText[0];
        }
        String[] parts = formatSizeByteToArray(context, bytes, shortForm);
        return parts[0] + parts[1];
    }

    /** The size without decimals, e.g. "2MB". */
    public static String formatSizeByteNoPoint(Context context, long bytes, boolean shortForm) {
        double[] scaled = scale(bytes);
        return String.format(Locale.getDefault(), "%.0f", scaled[0]) + UNITS[(int) scaled[1]];
    }

    /** {number, unit}, e.g. {"1.5", "MB"}. */
    public static String[] formatSizeByteToArray(Context context, long bytes, boolean shortForm) {
        double[] scaled = scale(bytes);
        double value = scaled[0];
        String pattern;
        if (scaled[1] == 0) {
            pattern = "%.0f";
        } else if (shortForm) {
            pattern = value >= 100 ? "%.0f" : "%.1f";
        } else {
            pattern = "%.2f";
        }
        return new String[]{String.format(Locale.getDefault(), pattern, value), UNITS[(int) scaled[1]]};
    }

    private static double[] scale(long bytes) {
        double value = Math.max(0, bytes);
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new double[]{value, unit};
    }
}
