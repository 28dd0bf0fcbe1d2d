package bark.cleaner.n2.security.action;

import android.content.Context;
import android.content.pm.PackageInfo;

import bark.cleaner.n2.R;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.manager.SecurityScanManager;
import bark.cleaner.manager.UploadScanResultManager;
import bark.cleaner.n2.model.event.SharedItemHolder;
import bark.cleaner.model.pojo.ScanActionResult;
import bark.cleaner.model.pojo.SecurityProblemInfo;
import bark.cleaner.report.Logger;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.util.NetworkUtils;
import bark.cleaner.n2.util.ResourceUtils;
import bark.cleaner.n2.util.ScanTypeUtil;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VirusScanAction extends ScanAction {
    private Context appContext = ApplicationEx.getInstance();
    private boolean noThreat = true;
    private List<SecurityProblemInfo> problems = new ArrayList<>();
    private List<com.c.a.b.f> scanInfos = new ArrayList<>();
    private List<PackageInfo> packages = new ArrayList<>();
    private com.c.a.a.a_2 scanner;
    private int scanType;

    public VirusScanAction(ScanActionListener listener, int type) {
        super(listener);
        String DeviceId = android.provider.Settings.Secure.getString(
                ApplicationEx.getInstance().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        UploadScanResultManager.getInstance();

        scanType = type;
        scanner = new com.c.a.a.a_2.a_3()
                .setContext(ApplicationEx.getInstance())
                .setRegion(com.c.a.b.g.INTL)
                .setConnectionTimeout(3000)
                .setSocketTimeout(5000)
                .setToken("YOUR_CLOUD_SCAN_TOKEN")
                .setDeviceId(DeviceId)
                .setVerbose(1)
                .build();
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
                    scanInfos.clear();

                    for (PackageInfo _package : packages) {

                        if (_package == null || _package.applicationInfo == null) {
                            continue;
                        }

                        try {
                            com.c.a.b.f app = scanner.populatePkgInfo(
                                    _package.packageName, _package.applicationInfo.publicSourceDir);

                            scanInfos.add(app);
                        } catch (Exception ignored) {
                        }
                    }
                    Logger.d("VirusSecurityScanAction", "end load app info");
                }
            }
        });
    }

    @Override
    protected ScanActionResult getResponseResult() {
        ScanActionResult result = new ScanActionResult();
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
            if (cancelled.get()) return;
            com.c.a.b.f _scanInfo = null;

            // waits until the package loading task has released the list
            synchronized (packages) {

            }
            if (state == 4) {
                return;
            }
            Logger.d("VirusSecurityScanAction", "start parse local");
            com.c.a.a.f list = scanner.cacheCheck(scanInfos);
            List<com.c.a.b.f> noCacheScanInfos = new ArrayList();

            for (int x = 0; x < list.getList().size(); x++) {
                int index = x;
                final com.c.a.b.b_2 scanApp = (com.c.a.b.b_2) list.getList().get(index);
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
                    _scanInfo = scanInfos.get(x);
                    noCacheScanInfos.add(_scanInfo);

                }
            }

            Logger.d("VirusSecurityScanAction", "parse cache finish: " + list.getList().size() + "-" + noCacheScanInfos.size());
            Logger.d("VirusSecurityScanAction", "scan from cloud begin: " + noCacheScanInfos.size());
            if (!noCacheScanInfos.isEmpty() && NetworkUtils.isConnected(appContext)) {
                com.c.a.a.f resList = scanner.cloudScan(noCacheScanInfos);
                if (resList.isSuccess()) {
                    for (int y = 0; y < resList.getList().size(); y++) {
                        final com.c.a.b.b_2 app = (com.c.a.b.b_2) resList.getList().get(y);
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
            Logger.error(e);
        } finally {
            responseFinish();
            EventBus.getDefault().post(new SharedItemHolder(scanType, scanInfos, scanner));
        }
    }
}
