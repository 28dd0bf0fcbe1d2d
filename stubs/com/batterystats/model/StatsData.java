/* Stand-in for the battery-stats library (not served here): a snapshot of the apps' battery use. */
package com.batterystats.model;

import java.util.ArrayList;

public class StatsData {
    /** Heaviest first. */
    public ArrayList<AppBatteryInfo> appStats = new ArrayList<AppBatteryInfo>();
    public long updateTime;
    public double totalPower;
    public double totalDrain;
}
