/* Stand-in for the battery-stats library (not served here). */
package com.batterystats.core;

import com.batterystats.model.StatsData;

public interface RealTimeStatsListener {
    void onRealTimeStatsDataUpdated(StatsData data);
}
