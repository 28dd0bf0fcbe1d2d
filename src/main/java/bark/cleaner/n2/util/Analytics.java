/*
 * Every method has an empty body, so callers may log events and sessions here but nothing is
 * recorded or sent.
 */
package bark.cleaner.n2.util;

import android.content.Context;

import java.util.Map;

public class Analytics {

    public static void initStatisticSys() {
    }

    public static void logEvent(String eventName) {
    }

    public static void logEvent(String eventName, Map params) {
    }

    public static void logEvent(String eventName, boolean timed) {
    }

    public static void endTimedEvent(String eventName) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }
}
