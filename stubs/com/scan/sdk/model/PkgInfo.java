/* Stand-in for the app-scan SDK (not served here): what is read from one installed package and its APK. */
package com.scan.sdk.model;

import java.util.List;

public class PkgInfo {
    public final String packageName;
    public final String apkPath;
    /** MD5 of the APK file, lower-case hex. */
    public final String md5;
    /** SHA-1 of the first signing certificate, lower-case hex, or "". */
    public final String signature;
    public final List<String> permissions;

    public PkgInfo(String packageName, String apkPath, String md5, String signature, List<String> permissions) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.md5 = md5;
        this.signature = signature;
        this.permissions = permissions;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getMd5() {
        return md5;
    }
}
