/*
 * Scans installed packages for threats with a scan SDK engine. It checks a local cache first, then
 * asks the cloud about packages the cache cannot rate. The constructor builds the engine and
 * starts a background task that loads the package list and builds one PkgInfo per usable package;
 * run waits on a one-shot latch for that task before scanning. Findings gather in noThreat and
 * problems, which getResponseResult attaches in states 3 and 4. However run ends, it reports
 * completion and posts a VirusScanDoneEvent carrying the package infos and the engine.
 */
package bark.cleaner.n2.security.action;

import bark.cleaner.model.pojo.ScanResult2;
import android.content.Context;
import android.content.pm.PackageInfo;

import bark.cleaner.n2.R;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.manager.SecurityScanManager;
import bark.cleaner.manager.UploadScanResultManager;
import bark.cleaner.n2.model.event.VirusScanDoneEvent;
import bark.cleaner.model.pojo.SecurityProblemInfo;
import bark.cleaner.report.Logger;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.util.NetworkUtils;
import bark.cleaner.n2.util.ResourceUtils;
import bark.cleaner.n2.util.ScanTypeUtil;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class VirusScanAction extends ScanAction {
    private Context appContext = ApplicationEx.getInstance();
    /**
     * Stays true unless a matching threat is found, and is reported as the result's ok flag.
     */
    private boolean noThreat = true;
    private List<SecurityProblemInfo> problems = new ArrayList<>();
    /**
     * Filled by the loading task in the order of packages, skipping null entries and packages the
     * engine throws on.
     */
    private List<com.scan.sdk.model.PkgInfo> scanInfos = new ArrayList<>();
    private List<PackageInfo> packages = new ArrayList<>();
    /**
     * Counted down once by the loading task after its synchronized block, so the await in run
     * returns only after scanInfos is built.
     */
    private final CountDownLatch packagesLoaded = new CountDownLatch(1);
    private com.scan.sdk.engine.ScanEngine scanner;
    private int scanType;

    public VirusScanAction(ScanActionListener listener, int type) {
        super(listener);
        String DeviceId = android.provider.Settings.Secure.getString(
                ApplicationEx.getInstance().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        UploadScanResultManager.getInstance();

        scanType = type;
        scanner = new com.scan.sdk.engine.ScanEngine.Builder()
                .setContext(ApplicationEx.getInstance())
                .setRegion(com.scan.sdk.model.Region.INTL)
                .setConnectionTimeout(3000)
                .setSocketTimeout(5000)
                .setToken("YOUR_CLOUD_SCAN_TOKEN")
                .setDeviceId(DeviceId)
                .setVerbose(1)
                .build();
        // The cast truncates random*5+10, which lies in [10, 15), to a whole number from 10 to 14,
        // so minDuration is 10000 to 14000 ms.
        minDuration = (long) ((Math.random() * 5) + 10) * 1000;
        actionType = ScanActionType.ACTION_VIRUS;
        timeout = 60 * 1000;

        Logger.d("VirusSecurityScanAction", "min_running_time:" + minDuration);
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                synchronized (packages) {
                    Logger.d("VirusSecurityScanAction", "start load app info");
                    packages.addAll(SecurityScanManager.getInstance().getPackageListToScan(true));
                    // scanInfos is cleared before refilling, so it holds infos only for this
                    // package list.
                    scanInfos.clear();

                    for (PackageInfo packageInfo : packages) {

                        if (packageInfo == null || packageInfo.applicationInfo == null) {
                            continue;
                        }

                        try {
                            com.scan.sdk.model.PkgInfo app = scanner.populatePkgInfo(
                                    packageInfo.packageName, packageInfo.applicationInfo.publicSourceDir);

                            scanInfos.add(app);
                        } catch (Exception ignored) {
                        }
                    }
                    Logger.d("VirusSecurityScanAction", "end load app info");
                }
                packagesLoaded.countDown();
            }
        });
    }

    @Override
    protected ScanResult2 getResponseResult() {
        ScanResult2 result = new ScanResult2();
        // All four states show the same start text, chosen by whether the scan type matches 4.
        // Only states 3 and 4 also attach ok and the problem list.
        switch (state) {
            case 1:
                result.message = ResourceUtils.getString(ScanTypeUtil.typeMatch(scanType, 4) ?
                        R.string.virus_scan_start : R.string.malware_scan_start);
                break;
            case 2:
                result.message = ResourceUtils.getString(ScanTypeUtil.typeMatch(scanType, 4) ?
                        R.string.virus_scan_start : R.string.malware_scan_start);
                break;
            case 3:
            case 4:
                result.message = ResourceUtils.getString(ScanTypeUtil.typeMatch(scanType, 4) ?
                        R.string.virus_scan_start : R.string.malware_scan_start);
                result.ok = noThreat;
                result.payload = problems;
                break;
        }
        return result;
    }

    @Override
    public void run() {
        try {
            responseStart();
            responseUpdated();
            // A cancelled action returns here, but the finally block still reports finish and
            // posts the done event.
            if (cancelled.get()) return;

            // waits until the package loading task has filled the list
            packagesLoaded.await();
            // State 4 after the wait also ends the scan early through the finally block.
            if (state == 4) {
                return;
            }
            Logger.d("VirusSecurityScanAction", "start parse local");
            // Cache results are read by position: the x-th result is paired with scanInfos.get(x)
            // when collecting uncached packages, so the two lists must line up.
            com.scan.sdk.engine.ScanResultList list = scanner.cacheCheck(scanInfos);
            List<com.scan.sdk.model.PkgInfo> noCacheScanInfos = new ArrayList<com.scan.sdk.model.PkgInfo>();

            for (int x = 0; x < list.getList().size(); x++) {
                final com.scan.engine.model.ScannedAppInfo scanApp = list.getList().get(x);
                // A score of 8 or more is recorded with 100 and 0 only when the type matches 4. A
                // score of 7 is recorded with 200 and 5 when the type matches 4 or 32. For
                // example, under type 32 alone a score-7 app becomes a problem but a score-9 app
                // does not.
                if (scanApp.getScore() >= 8) {
                    if (ScanTypeUtil.typeMatch(scanType, 4)) {
                        noThreat = false;
                        problems.add(SecurityProblemInfo.createFromAppInfo(scanApp, 100, 0));
                    }

                } else if (scanApp.getScore() == 7) {
                    if (ScanTypeUtil.typeMatch(scanType, 4)
                            || ScanTypeUtil.typeMatch(scanType, 32)) {
                        noThreat = false;
                        problems.add(SecurityProblemInfo
                                .createFromAppInfo(scanApp, 200, 5));
                    }
                } else if (scanApp.getScore() == -1) {
                    // A score of -1 means the cache gave no verdict, so the package goes on to the
                    // cloud scan.
                    noCacheScanInfos.add(scanInfos.get(x));

                }
            }

            Logger.d("VirusSecurityScanAction", "parse cache finish: " + list.getList().size() + "-" + noCacheScanInfos.size());
            Logger.d("VirusSecurityScanAction", "scan from cloud begin: " + noCacheScanInfos.size());
            // The cloud is asked only when some packages lack a cache verdict and the device is
            // connected. Otherwise those packages stay unrated.
            if (!noCacheScanInfos.isEmpty() && NetworkUtils.isConnected(appContext)) {
                com.scan.sdk.engine.ScanResultList resList = scanner.cloudScan(noCacheScanInfos);
                // A failed cloud response adds nothing, leaving only the cache findings.
                if (resList.isSuccess()) {
                    for (int y = 0; y < resList.getList().size(); y++) {
                        final com.scan.engine.model.ScannedAppInfo app = resList.getList().get(y);
                        // Uses the same score rules as the cache pass. A -1 from the cloud is only
                        // logged.
                        if (app.getScore() >= 8) {
                            if (ScanTypeUtil.typeMatch(scanType, 4)) {
                                noThreat = false;
                                problems.add(SecurityProblemInfo.createFromAppInfo(app, 100, 0));
                            }
                        } else if (app.getScore() == 7) {
                            if (ScanTypeUtil.typeMatch(scanType, 4)
                                    || ScanTypeUtil.typeMatch(scanType, 32)) {
                                noThreat = false;
                                problems.add(SecurityProblemInfo.createFromAppInfo(app, 200, 5));
                            }
                        } else if (app.getScore() == -1) {
                            Logger.d("VirusSecurityScanAction", "scan from cloud result -1: " + app.getPackageName());
                        }
                    }
                }
            }
            Logger.d("VirusSecurityScanAction", "scan from cloud end");
            Logger.d("VirusSecurityScanAction", "scan end: " + problems.size());
        } catch (Exception e) {
            // Exceptions are logged, and the scan still finishes with whatever problems were
            // gathered so far.
            Logger.error(e);
        } finally {
            responseFinish();
            // Passes the scan type, the package infos and the engine to subscribers.
            EventBus.getDefault().post(new VirusScanDoneEvent(scanType, scanInfos, scanner));
        }
    }
}
