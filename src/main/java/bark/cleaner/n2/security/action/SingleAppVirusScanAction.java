/*
 * Virus-checks one installed app, named by package, as a scan step. The constructor resolves the
 * package's PackageInfo; run turns it into an engine PkgInfo, checks it against the engine's local
 * cache, sends apps the cache doesn't know to the cloud scan, and records each app scoring 7 or
 * higher as a SecurityProblemInfo. getResponseResult puts that list and the allSafe flag into the
 * finish and error results.
 */
package bark.cleaner.n2.security.action;

import android.content.pm.PackageInfo;

import bark.cleaner.n2.R;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.report.Logger;
import bark.cleaner.model.pojo.ScanResult2;
import bark.cleaner.model.pojo.SecurityProblemInfo;
import bark.cleaner.n2.util.PackageUtils;
import bark.cleaner.n2.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class SingleAppVirusScanAction extends ScanAction {
    private com.scan.sdk.engine.ScanEngine scanner;
    private String packageName;
    /**
     * Stays true unless an app scores 7 or higher, in the cache check or the cloud scan.
     */
    private boolean allSafe = true;
    /**
     * Filled by run and handed to the listener as the payload for states 3 and 4.
     */
    private List<SecurityProblemInfo> problems = new ArrayList<>();
    /**
     * Built from packageInfos in run; cache results are matched back to it by index.
     */
    private List<com.scan.sdk.model.PkgInfo> appInfos = new ArrayList<>();
    private List<PackageInfo> packageInfos = new ArrayList<>();

    public SingleAppVirusScanAction(ScanActionListener listener, String packageName) {
        super(listener);
        // The cast cuts the random part to whole seconds, so minDuration is one of 5000, 6000,
        // 7000, 8000 or 9000 ms.
        this.minDuration = 1000 * (long) (5.0f + Math.random() * 5.0f);
        this.actionType = ScanActionType.ACTION_VIRUS;
        this.timeout = 60 * 1000;
        this.packageName = packageName;
        scanner = new com.scan.sdk.engine.ScanEngine.Builder()
                .setContext(ApplicationEx.getInstance())
                .setRegion(com.scan.sdk.model.Region.INTL)
                .setConnectionTimeout(3000)
                .setSocketTimeout(5000)
                .setToken("YOUR_SCAN_TOKEN")
                .setDeviceId("YOUR_DEVICE_ID")
                .setVerbose(1)
                .build();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            packageInfos.add(info);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    protected ScanResult2 getResponseResult() {
        ScanResult2 result2 = new ScanResult2();
        switch (state) {
            case 1:
                // The app's name, looked up from the package name, fills the string's format
                // placeholder.
                result2.message = String.format(ResourceUtils.getString(R.string.single_app_scan_start), PackageUtils.getNameByPackage(packageName));
                break;
            case 2:
                result2.message = String.format(ResourceUtils.getString(R.string.single_app_scan_start), PackageUtils.getNameByPackage(packageName));
                break;
            case 3:
                result2.message = String.format(ResourceUtils.getString(R.string.single_app_scan_finish), PackageUtils.getNameByPackage(packageName));
                // ok is false once any problem was found.
                result2.ok = allSafe;
                result2.payload = problems;
                break;

            case 4:
                result2.message = String.format(ResourceUtils.getString(R.string.single_app_scan_finish), PackageUtils.getNameByPackage(packageName));
                result2.ok = allSafe;
                result2.payload = problems;
                break;
        }
        return result2;
    }

    @Override
    public void run() {
        try {
            responseStart();
            responseUpdated();
            // A cancelled scan returns here; the finally block still finishes it.
            if (cancelled.get()) {
                return;
            }
            com.scan.sdk.model.PkgInfo pkgInfo;
            synchronized (packageInfos) {
                appInfos.clear();
                for (PackageInfo packageInfo : packageInfos) {
                    if (packageInfo != null && packageInfo.applicationInfo != null) {
                        pkgInfo = scanner.populatePkgInfo(packageInfo.packageName, packageInfo.applicationInfo.publicSourceDir);
                        appInfos.add(pkgInfo);
                    }
                }
            }
            // If the timeout fired while converting, the engine calls are skipped.
            if (state == 4) {
                return;
            }
            com.scan.sdk.engine.ScanResultList scanResult = scanner.cacheCheck(appInfos);

            // apps unknown to the local cache (score -1) go to the cloud scan
            List<com.scan.sdk.model.PkgInfo> cloudList = new ArrayList<>();
            for (int i = 0; i < scanResult.getList().size(); ++i) {
                com.scan.engine.model.ScannedAppInfo info = scanResult.getList().get(i);
                // Scores of 8 or more and exactly 7 are recorded with different arguments to
                // createFromAppInfo; scores from 0 to 6 add nothing.
                if (info.getScore() >= 8) {
                    allSafe = false;
                    problems.add(SecurityProblemInfo.createFromAppInfo(info, 100, 0));
                } else if (info.getScore() == 7) {
                    allSafe = false;
                    problems.add(SecurityProblemInfo.createFromAppInfo(info, 200, 5));
                } else if (info.getScore() == -1) {
                    // Index i reaches into appInfos, so the cache result list must match the
                    // submitted list in order and length.
                    cloudList.add(appInfos.get(i));
                }
            }

            if (!cloudList.isEmpty()) {
                com.scan.sdk.engine.ScanResultList cloudResult = scanner.cloudScan(cloudList);
                // Cloud results use the same thresholds; a score of -1 here is simply ignored.
                if (cloudResult.isSuccess()) {
                    for (int i = 0; i < cloudResult.getList().size(); ++i) {
                        com.scan.engine.model.ScannedAppInfo info = cloudResult.getList().get(i);
                        if (info.getScore() >= 8) {
                            allSafe = false;
                            problems.add(SecurityProblemInfo.createFromAppInfo(info, 100, 0));
                        } else if (info.getScore() == 7) {
                            allSafe = false;
                            problems.add(SecurityProblemInfo.createFromAppInfo(info, 200, 5));
                        }
                    }
                } else {
                    // A failed cloud scan moves the action to state 4, so the listener gets
                    // onError with the problems found so far and the finish call in finally does
                    // nothing.
                    responseError();
                }
            }
            if (!cancelled.get()) {
                return;
            }
            responseFinish();

        } catch (Exception e) {
            Logger.error(e);
        } finally {
            // Finishes on every path, including after an exception; it is ignored once state is 3
            // or 4.
            responseFinish();
        }
    }


}
