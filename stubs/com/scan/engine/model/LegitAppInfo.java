/* Stand-in for the app-scan SDK (not served here): one app's legitimacy verdict. */
package com.scan.engine.model;

public class LegitAppInfo {
    private final String packageName;
    private final LegitState legitState;

    public LegitAppInfo(String packageName, LegitState legitState) {
        this.packageName = packageName;
        this.legitState = legitState;
    }

    public String getPackageName() {
        return packageName;
    }

    public LegitState getLegitState() {
        return legitState;
    }
}
