package bark.cleaner.n2.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day rules and date texts, in the device's time zone.
 */
public class DateUtil {
    /** Whether the time falls on the current calendar day. */
    public static boolean isToday(long time) {
        long start = getTodayZeroTime();
        return time >= start && time < start + 24 * 3600 * 1000L;
    }

    /** Midnight at the start of today. */
    public static long getTodayZeroTime() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static int getTodayDayInYear() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    public static String getDateStringForToday() {
        return formatTimeWithStyle(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    public static String formatTimeWithStyle(long time, String style) {
        return new SimpleDateFormat(style, Locale.getDefault()).format(new Date(time));
    }

    /** Today's weekday name, e.g. "Monday". */
    public static String getWeekString() {
        return formatTimeWithStyle(System.currentTimeMillis(), "EEEE");
    }

    /** This month's name, e.g. "March". */
    public static String getMonthString() {
        return formatTimeWithStyle(System.currentTimeMillis(), "MMMM");
    }

    public static int getDayInMonth(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /** {hours, minutes} of a span in milliseconds. */
    public static long[] getHMStringByTime(long millis) {
        long minutes = Math.max(0, millis) / 60000;
        return new long[]{minutes / 60, minutes % 60};
    }
}
