/*
 * Stand-in for the battery-time library (not served here): how long a charge lasts at the
 * device's present drain.
 */
package com.power.battery;

import android.content.Context;
import android.os.BatteryManager;

public class BatteryTimeUtils {
    /** Hours a full battery lasts when the drain is not reported. */
    static final double DEFAULT_FULL_BATTERY_HOURS = 10;

    /** Minutes that `charge` mAh lasts at the present drain (or a full battery over ten hours). */
    public static int availBatteryTime(Context context, int charge) {
        double milliAmps = getCurrentMilliAmps(context);
        if (milliAmps <= 0) {
            milliAmps = getBatteryCapacity(context) / DEFAULT_FULL_BATTERY_HOURS;
        }
        return milliAmps <= 0 ? 0 : (int) (charge / milliAmps * 60);
    }

    /** The current the battery gives or takes now, in mA; 0 when it is not reported. */
    public static double getCurrentMilliAmps(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        long microAmps = bm == null ? 0 : bm.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        return microAmps == Long.MIN_VALUE ? 0 : Math.abs(microAmps) / 1000.0;
    }

    /** The design capacity in mAh from the platform's power profile, 0 when it cannot be read. */
    public static double getBatteryCapacity(Context context) {
        try {
            Class<?> profileClass = Class.forName("com.android.internal.os.PowerProfile");
            Object profile = profileClass.getConstructor(Context.class).newInstance(context);
            return (Double) profileClass.getMethod("getBatteryCapacity").invoke(profile);
        } catch (Throwable e) {
            return 0;
        }
    }
}
