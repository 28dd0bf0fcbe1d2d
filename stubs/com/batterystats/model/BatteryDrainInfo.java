/* Stand-in for the battery-stats library (not served here): the app found draining fast. */
package com.batterystats.model;

public class BatteryDrainInfo {
    /** Its package name. */
    public String value;

    public BatteryDrainInfo(String packageName) {
        value = packageName;
    }
}
