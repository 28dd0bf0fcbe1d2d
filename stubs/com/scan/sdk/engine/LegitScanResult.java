/* Stand-in for the app-scan SDK (not served here): the legitimacy verdicts of one check. */
package com.scan.sdk.engine;

import com.scan.engine.model.LegitAppInfo;

import java.util.List;

public class LegitScanResult {
    private final List<LegitAppInfo> list;

    LegitScanResult(List<LegitAppInfo> list) {
        this.list = list;
    }

    public List<LegitAppInfo> getAppLegitList() {
        return list;
    }
}
