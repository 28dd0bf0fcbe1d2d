package bark.cleaner.n2.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.power.battery.BatteryTimeUtils;

import bark.cleaner.n2.app.ApplicationEx;

/**
 * Figures the battery and its driver report.
 */
public class BatteryUtils {
    /** Time per percent when the charging current is not reported: a slow charger's pace. */
    private static final long DEFAULT_MS_PER_PERCENT_CHARGING = 90 * 1000L;

    private static Intent batteryStatus(Context context) {
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** The battery temperature in whole degrees Celsius, 0 when not reported. */
    public static int getDeviceTemperature(Context context) {
        Intent status = batteryStatus(context);
        return status == null ? 0 : status.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
    }

    /** The design capacity in mAh, 0 when it cannot be read. */
    public static double getBatteryCapacity(Context context) {
        return BatteryTimeUtils.getBatteryCapacity(context);
    }

    /** Milliseconds one percent takes to charge, from the charging current and the capacity. */
    public static long getChargingTimeForOnePercent(boolean isCharging) {
        Context context = ApplicationEx.getInstance();
        double milliAmps = BatteryTimeUtils.getCurrentMilliAmps(context);
        double capacity = getBatteryCapacity(context);
        if (!isCharging || milliAmps <= 0 || capacity <= 0) {
            return DEFAULT_MS_PER_PERCENT_CHARGING;
        }
        // capacity/100 mAh at milliAmps mA takes that many hours
        return (long) (capacity / 100 / milliAmps * 3600 * 1000);
    }
}
