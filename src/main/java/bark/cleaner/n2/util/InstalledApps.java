/*
 * Lists installed user packages and retries when the package query throws. Up to three attempts
 * are made, 100 ms apart. After three RuntimeExceptions an empty list is returned instead of an
 * exception.
 */
package bark.cleaner.n2.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import bark.cleaner.manager.AppInfoManager;
import bark.cleaner.n2.data.apps.AppListProvider;
import bark.cleaner.report.Logger;

import java.util.ArrayList;
import java.util.List;

public class InstalledApps {

    /**
     * Get the basic installed packages, ignoring system apps and the packages in the excluded list.
     */
    public static List<PackageInfo> getLocalAppsPkgInfo(Context context) {
        List<String> disabledApps = AppListProvider.userPackages;
        int tryCount = 0;
        List<PackageInfo> packages;
        while (tryCount < 3) {
            try {
                // A fresh list per attempt discards anything gathered before a failure.
                packages = new ArrayList<>();
                // This may cause RuntimeException
                List<PackageInfo> installedPackages = AppInfoManager.getInstance().getPackageInfoList(false);
                for (PackageInfo packageInfo : installedPackages) {
                    // A package is kept only when its name is not excluded and its FLAG_SYSTEM bit
                    // is clear.
                    if (!disabledApps.contains(packageInfo.packageName) && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0 ) {
                        packages.add(packageInfo);
                    }
                }
                Logger.d("Sample", "=> Total installed packages: " + packages.size());
                return packages;
            } catch (RuntimeException e) {
                try {
                    // An interrupt during the pause is swallowed, and the next attempt still runs.
                    Thread.sleep(100);
                } catch (Exception interruptEx) {
                }
                tryCount++;
            }
        }
        return new ArrayList<>();
    }
}
