/* Stand-in for the app-scan SDK (not served here): one app's verdict. Score: -1 not known yet, 0 clean, 7 risky, 8 and up malicious. */
package com.scan.engine.model;

import com.scan.sdk.model.PkgInfo;

public class ScannedAppInfo {
    private final PkgInfo pkg;
    private final int score;
    private final String virusName;

    public ScannedAppInfo(PkgInfo pkg, int score, String virusName) {
        this.pkg = pkg;
        this.score = score;
        this.virusName = virusName;
    }

    public int getScore() {
        return score;
    }

    public String getPackageName() {
        return pkg.packageName;
    }

    public String getApkPath() {
        return pkg.apkPath;
    }

    public String getMd5() {
        return pkg.md5;
    }

    public String getVirusNameInCloud() {
        return virusName;
    }

    public LegitState getLegitState() {
        return score >= 7 ? LegitState.BAD : score == 0 ? LegitState.GOOD : LegitState.UNKNOWN;
    }

    public String[] getSummary() {
        return virusName.isEmpty() ? new String[0] : new String[]{virusName};
    }

    public String getCategory() {
        return score >= 8 ? "malware" : score == 7 ? "risky" : "";
    }
}
