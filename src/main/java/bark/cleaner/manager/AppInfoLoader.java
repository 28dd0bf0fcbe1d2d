/*
 * Runs on a background thread to gather the apps to upload. It appends the security scan manager's
 * package list to UploadScanResultManager.packageInfos, rebuilds scanResults with the scan
 * engine's info for each package, and then calls UploadScanResultManager.onAppInfoLoaded. Both
 * lists are read and written while holding the packageInfos lock, and that lock is released before
 * the hand-off.
 */
package bark.cleaner.manager;

import android.content.pm.PackageInfo;

import bark.cleaner.report.Logger;
import com.scan.sdk.model.PkgInfo;

final class AppInfoLoader implements Runnable {
    @Override
    public void run() {
        synchronized (UploadScanResultManager.packageInfos) {
            Logger.d(UploadScanResultManager.TAG, "start load app info");
            // This appends rather than replaces, so the list must already be empty; resetScanState
            // clears it at the end of each upload run.
            UploadScanResultManager.packageInfos.addAll(SecurityScanManager.getInstance().getPackageListToScan(true));
            UploadScanResultManager.scanResults.clear();
            for (PackageInfo packageInfo : UploadScanResultManager.packageInfos) {
                if (packageInfo == null || packageInfo.applicationInfo == null) {
                    continue;
                }
                // If the engine throws for a package, that package is skipped without logging, so
                // scanResults can end up shorter than packageInfos.
                try {
                    PkgInfo pkgInfo = UploadScanResultManager.scanner.populatePkgInfo(packageInfo
                            .packageName, packageInfo.applicationInfo.publicSourceDir);
                    UploadScanResultManager.scanResults.add(pkgInfo);
                } catch (Exception e) {
                }
            }
            Logger.d(UploadScanResultManager.TAG, "end load app info");
        }
        UploadScanResultManager.onAppInfoLoaded();
    }
}
