/* Stand-in for the battery-stats library (not served here). */
package com.batterystats.core;

import com.batterystats.model.BatteryDrainInfo;

public interface BatteryUsageListener {
    void onBatteryDrainFast(BatteryDrainInfo info);
}
