/*
 * Caches each installed PackageInfo by package name, plus labels resolved on demand. Every method
 * except removePackageInfo calls load first, so the first access of any kind fills the map. All
 * methods lock the instance, and the getters return fresh collections, so callers may change them
 * without touching the cache, though the PackageInfo objects inside are shared.
 */
package bark.cleaner.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import bark.cleaner.n2.app.ApplicationEx;

/**
 * The installed packages and their labels, read from the PackageManager once and then kept
 * up to date by the package receiver (addPackageInfo, removePackageInfo). A true refresh
 * argument reads them again.
 */
public class AppInfoManager {
    private static AppInfoManager instance;
    private final Map<String, PackageInfo> installed = new LinkedHashMap<String, PackageInfo>();
    private final Map<String, String> names = new LinkedHashMap<String, String>();
    /**
     * Set only after a full read. If getInstalledPackages throws, it stays false with both maps
     * already cleared, so the next call reads again.
     */
    private boolean loaded;

    public static synchronized AppInfoManager getInstance() {
        if (instance == null) {
            instance = new AppInfoManager();
        }
        return instance;
    }

    private synchronized void load(boolean refresh) {
        if (loaded && !refresh) {
            return;
        }
        PackageManager pm = ApplicationEx.getInstance().getPackageManager();
        // Both maps are emptied first, so packages gone since the last read disappear and every
        // label is resolved again.
        installed.clear();
        names.clear();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            installed.put(info.packageName, info);
        }
        loaded = true;
    }

    public synchronized Map<String, PackageInfo> getInstalledAppMap() {
        load(false);
        // A LinkedHashMap copy keeps the order the PackageManager listed the packages in.
        return new LinkedHashMap<String, PackageInfo>(installed);
    }

    public synchronized List<PackageInfo> getPackageInfoList(boolean refresh) {
        load(refresh);
        return new ArrayList<PackageInfo>(installed.values());
    }

    public synchronized Set<String> getPkgNameOfInstalledApp(boolean refresh) {
        load(refresh);
        return new HashSet<String>(installed.keySet());
    }

    /** The app's label, looked up once; the package name when it has none. */
    public synchronized String getAppNameFromCache(String packageName) {
        load(false);
        // Cached names include the package-name fallback, so a package without info is not looked
        // up again until add or remove clears its entry.
        String name = names.get(packageName);
        if (name == null) {
            PackageInfo info = installed.get(packageName);
            PackageManager pm = ApplicationEx.getInstance().getPackageManager();
            CharSequence label = info == null || info.applicationInfo == null ? null : info.applicationInfo.loadLabel(pm);
            name = label == null ? packageName : label.toString();
            names.put(packageName, name);
        }
        return name;
    }

    public synchronized void addPackageInfo(Context context, String packageName) {
        load(false);
        try {
            installed.put(packageName, context.getPackageManager().getPackageInfo(packageName, 0));
            // The old label is dropped so an updated app's label is read again on the next lookup.
            names.remove(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // A package the PackageManager no longer knows leaves both maps; the call is allowed
            // because the lock is reentrant.
            removePackageInfo(packageName);
        }
    }

    public synchronized void removePackageInfo(String packageName) {
        installed.remove(packageName);
        names.remove(packageName);
    }
}
