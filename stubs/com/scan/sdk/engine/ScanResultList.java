/* Stand-in for the app-scan SDK (not served here): the verdicts of one check. */
package com.scan.sdk.engine;

import com.scan.engine.model.ScannedAppInfo;

import java.util.List;

public class ScanResultList {
    private final List<ScannedAppInfo> list;
    private final boolean success;

    ScanResultList(List<ScannedAppInfo> list, boolean success) {
        this.list = list;
        this.success = success;
    }

    public List<ScannedAppInfo> getList() {
        return list;
    }

    public boolean isSuccess() {
        return success;
    }
}
