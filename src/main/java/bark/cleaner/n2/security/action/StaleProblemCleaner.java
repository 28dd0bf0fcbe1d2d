/*
 * Removes unhandled security problems whose package is no longer among the installed apps, so
 * entries left by uninstalled apps disappear.
 */
package bark.cleaner.n2.security.action;

import bark.cleaner.manager.AppInfoManager;
import bark.cleaner.n2.model.dao.SecurityProblemDao;
import bark.cleaner.model.pojo.SecurityProblemInfo;

import java.util.List;
import java.util.Set;

public class StaleProblemCleaner extends BaseTask {
    // Drops unhandled problems that belong to apps which are no longer installed
    @Override
    public void run() {
        List<SecurityProblemInfo> list = SecurityProblemDao.getUnHandleProblem();
        // The installed-app lookup runs only when there is at least one problem to check.
        if (list.size() > 0) {
            Set<String> pkgNames = AppInfoManager.getInstance().getPkgNameOfInstalledApp(true);
            for (SecurityProblemInfo info : list) {
                // Matching is by exact package name; a problem whose package is still installed is
                // kept.
                if (!pkgNames.contains(info.packageName)) {
                    SecurityProblemDao.removeProblemInfo(info, true);
                }
            }
        }
    }
}
