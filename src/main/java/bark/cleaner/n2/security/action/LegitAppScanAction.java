/*
 * Checks the legitimacy of installed apps through the scan engine as one step of a scan sequence.
 * In full mode the constructor loads the package list on a background thread, while run emits
 * start and update, waits on the latch for that load, turns each package into an engine PkgInfo
 * and submits them together to LegitScan. In quick mode run emits start, update and finish without
 * scanning. The listener's message comes from getResponseResult, chosen by the state that
 * ScanAction keeps.
 */
package bark.cleaner.n2.security.action;

import android.content.Context;
import android.content.pm.PackageInfo;

import bark.cleaner.n2.R;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.report.Logger;
import bark.cleaner.manager.SecurityScanManager;
import bark.cleaner.model.pojo.ScanResult2;
import bark.cleaner.model.pojo.SecurityProblemInfo;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class LegitAppScanAction extends ScanAction {

    private com.scan.sdk.engine.ScanEngine scanner;
    private ArrayList<SecurityProblemInfo> problems = new ArrayList<>();
    private boolean legit = true;
    private Context appContext = ApplicationEx.getInstance();
    private List<com.scan.sdk.model.PkgInfo> legitInfos = new ArrayList<>();
    private List<PackageInfo> packages = new ArrayList<>();
    private boolean quickScan;
    /**
     * Counted down once the background fill ends; only the full-scan path waits on it, and in
     * quick mode nothing counts it down.
     */
    private final CountDownLatch packagesLoaded = new CountDownLatch(1);

    public LegitAppScanAction(ScanActionListener listener, boolean quickScan) {
        super(listener);
        // The cast applies before the multiply, so the random part is cut to whole seconds: quick
        // gives 3000 or 4000 ms, full gives 15000 or 16000 ms.
        this.minDuration = (long) ((quickScan ? 3 : 15) + 2 * Math.random()) * 1000;
        // Time after start before ScanAction's timeout handler reports an error: 10 s quick, 60 s
        // full.
        this.timeout = quickScan ? 10 * 1000 : 60 * 1000;
        this.actionType = ScanActionType.ACTION_SPITE_APP;
        this.quickScan = quickScan;
        scanner = new com.scan.sdk.engine.ScanEngine.Builder()
                .setContext(ApplicationEx.getInstance())
                .setRegion(com.scan.sdk.model.Region.INTL)
                .setConnectionTimeout(3000)
                .setSocketTimeout(5000)
                .setToken("YOUR_SCAN_TOKEN")
                .setDeviceId("YOUR_DEVICE_ID")
                .setVerbose(1)
                .build();
        // Locking on packages keeps run from reading the list while this fill is adding to it;
        // run waits for the fill to end first.
        if (!this.quickScan) {
            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {
                    synchronized (packages) {
                        packages.addAll(SecurityScanManager.getInstance().getPackageListToScan(true));
                    }
                    // Releases run's await; run then takes the same lock before reading the list.
                    packagesLoaded.countDown();
                }
            });
        }
    }

    @Override
    protected ScanResult2 getResponseResult() {
        ScanResult2 result2 = new ScanResult2();
        // States 1 and 2 share the start text and 3 and 4 the finish text; any other state leaves
        // the message unset.
        switch (state) {
            case 1:
                result2.message = ResourceUtils.getString(R.string.sham_app_check_start);
                break;
            case 2:
                result2.message = ResourceUtils.getString(R.string.sham_app_check_start);
                break;
            case 3:
                result2.message = ResourceUtils.getString(R.string.sham_app_check_finish);
                break;
            case 4:
                result2.message = ResourceUtils.getString(R.string.sham_app_check_finish);
                break;
        }
        return result2;
    }

    @Override
    public void run() {
        // Even with no scan work, responseFinish holds the finish callback until minDuration has
        // passed since start, so the step still lasts 3 to 4 s.
        if (quickScan) {
            responseStart();
            responseUpdated();
            responseFinish();
        } else {
            try {
                responseStart();
                responseUpdated();
                // Blocks this worker thread until the constructor's fill has finished.
                packagesLoaded.await();
                synchronized (packages) {
                    legitInfos.clear();
                    com.scan.sdk.model.PkgInfo pkgInfo;
                    for (PackageInfo packageInfo : packages) {
                        // Null entries and those without application info are skipped, so
                        // legitInfos can be shorter than packages.
                        if (packageInfo != null && packageInfo.applicationInfo != null) {
                            pkgInfo = scanner.populatePkgInfo(packageInfo.packageName, packageInfo.applicationInfo.publicSourceDir);
                            legitInfos.add(pkgInfo);
                        }
                    }
                }

                com.scan.sdk.engine.LegitScanResult legitResult = scanner.LegitScan(legitInfos);

                // State 4 means the timeout already reported an error; the finally block's
                // responseFinish then does nothing because it ignores state 4.
                if (state == 4) {
                    return;
                }
                if (cancelled.get()) {
                    responseFinish();
                    return;
                }

                // One app that is not GOOD is enough to mark the whole scan as not legit.
                for (com.scan.engine.model.LegitAppInfo legitAppInfo : legitResult.getAppLegitList()) {
                    if (legitAppInfo.getLegitState() != com.scan.engine.model.LegitState.GOOD) {
                        legit = false;
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                // Runs on every exit path; after the cancelled branch above it does nothing
                // because state is already 3.
                responseFinish();
            }
        }
    }


}
