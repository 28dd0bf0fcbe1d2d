/* Stand-in for the battery-stats library (not served here): one app's battery use. */
package com.batterystats.model;

public class AppBatteryInfo {
    public String packageName;
    public String label;
    /** Share of the battery used by all listed apps, 0 to 1. */
    public double percent;
    /** The same share as value, for logging. */
    public double value;
    /** mAh used. */
    public double power;
    /** mA drawn on average. */
    public double drain;
}
