/* Stand-in for the battery-stats library (not served here): what it asks of the app. */
package com.batterystats.core;

import android.content.Context;

public interface StatsCallback {
    boolean isBatteryProtectEnable();

    String getTopActivityWithoutCheckPermission(Context context);
}
