/*
 * Thin static wrappers over android.util.Log: each message goes through String.valueOf, so a null
 * message logs as "null", and debug and logInfo delegate to d and i.
 */
package bark.cleaner.report;

import android.util.Log;

/**
 * The app's log: a tag and a message, or a caught Throwable.
 */
public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(Throwable throwable) {
        Log.e("error", String.valueOf(throwable), throwable);
    }
}
