/*
 * Reports device RAM in bytes through the system activity service. Available memory comes straight
 * from it. Total memory comes from the same service on API 16 and up, and on older releases from
 * parsing the first line of /proc/meminfo.
 */
package bark.cleaner.n2.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.report.Logger;

import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemoryUtil {

    /**
     * Returns the first line of /proc/meminfo, or null when it cannot be read; because the return
     * sits in finally, any exception yields the value read so far.
     */
    private static String readMeminfoLine() {
        String line = null;
        try (RandomAccessFile meminfo = new RandomAccessFile("/proc/meminfo", "r")) {
            line = meminfo.readLine();
        } catch (Exception e) {
        } finally {
            return line;
        }
    }

    private static long parseTotalFromProc() {
        final String firstLine = readMeminfoLine();
        // Group 1 takes the first run of digits and group 2 the last two characters of the line,
        // the second being B; e.g. "MemTotal: 2048 kB" gives "2048" and "kB".
        Pattern pattern = Pattern.compile("(\\d+).*(.B$)");
        Matcher matcher = pattern.matcher(firstLine);
        matcher.find();

        String memsize = matcher.group(1);
        String memsize_unit = matcher.group(2);

        Logger.d("memory", memsize + ", " + memsize_unit);
        long total = Long.parseLong(memsize);

        // Scales by powers of 1024, ignoring case: 2048 kB becomes 2048 × 1024 = 2,097,152 bytes;
        // any other unit leaves the number unscaled.
        if (memsize_unit.equalsIgnoreCase("gb")) {
            // gigabytes
            total = total * 1024L * 1024L * 1024L;
        } else if (memsize_unit.equalsIgnoreCase("mb")) {
            // megabytes
            total = total * 1024L * 1024L;
        } else if (memsize_unit.equalsIgnoreCase("kb")) {
            // kilobytes
            total = total * 1024L;
        }

        return total;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static long totalFromActivityManager() {
        ActivityManager activityManager = (ActivityManager) ApplicationEx
                .getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    /**
     * Read fresh from the system on each call; the value can change between calls.
     */
    public static long available() {
        ActivityManager activityManager = (ActivityManager) ApplicationEx
                .getInstance().getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        return memoryInfo.availMem;
    }

    public static long total() {
        // MemoryInfo.totalMem exists only from API 16, so older releases fall back to the proc
        // file.
        return Build.VERSION.SDK_INT < 16 ? parseTotalFromProc() : totalFromActivityManager();
    }
}
