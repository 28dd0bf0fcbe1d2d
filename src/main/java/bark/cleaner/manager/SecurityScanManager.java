/*
 * Keeps two caches for security scans. One is a set of checked Wi-Fi networks keyed by BSSID,
 * loaded from WifiDao on a background task. The other is a list of installed packages that is
 * reused for up to 30 minutes. Package add and remove events from EventBus drop the package list,
 * and a removal also deletes that package's stored problems. The instance registers with EventBus
 * and the app-close listener when created, and unregisters from EventBus on close.
 */
package bark.cleaner.manager;

import android.content.pm.PackageInfo;

import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.app.ApplicationEx.OnAppCloseListener;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.model.dao.SecurityProblemDao;
import bark.cleaner.n2.model.dao.WifiDao;
import bark.cleaner.n2.model.event.PackageRemovedEvent;
import bark.cleaner.n2.model.event.PackageAddedEvent;
import bark.cleaner.model.pojo.SecurityProblemInfo;
import bark.cleaner.model.pojo.WifiInfo;
import bark.cleaner.n2.util.InstalledApps;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecurityScanManager implements OnAppCloseListener {
	private static SecurityScanManager instance = null;

	private ArrayList<PackageInfo> installedPackages;
	/**
	 * Guarded by its own monitor; reloadCheckedWifi swaps the contents under it, so a lookup sees
	 * the whole old or whole new set. The map stays empty until the first reload finishes.
	 */
	private Map<String, WifiInfo> checkedWifi = new HashMap<String, WifiInfo>();
	private long packageListTime;

	private SecurityScanManager() {
		EventBus.getDefault().register(this);
		ApplicationEx.getInstance().addListener(this);
		TaskScheduler.run(new Runnable() {
			@Override
			public void run() {
				reloadCheckedWifi();
			}
		});
	}
	
	public static SecurityScanManager getInstance() {
		if (instance == null) {
			synchronized (SecurityScanManager.class) {
				if (instance == null) {
					instance = new SecurityScanManager();
				}
			}
		}
		return instance;
	}
	
	public void notifyWifiInfoChanged() {
		TaskScheduler.run(new Runnable() {
			@Override
			public void run() {
				reloadCheckedWifi();
			}
		});
	}

	public boolean isCheckedWifi(String bssid) {
		synchronized (checkedWifi) {
			return checkedWifi.containsKey(bssid);
		}
	}
	
	public ArrayList<PackageInfo> getPackageListToScan(boolean withoutInQueue) {
		// The class monitor is shared with clearPackageCache, so a clear cannot interleave with a
		// refresh.
		synchronized (SecurityScanManager.class) {
			// The cache is reused only when withoutInQueue is true and the list is under 30
			// minutes old; otherwise the list is reread and the timestamp reset.
			if (installedPackages != null && withoutInQueue 
					&& System.currentTimeMillis() - packageListTime < 30 * 60 * 1000L) {
				// A shallow copy: callers may add or remove entries without touching the cache,
				// but they share the PackageInfo objects.
				return (ArrayList<PackageInfo>) installedPackages.clone();
			}
			installedPackages = (ArrayList<PackageInfo>) InstalledApps.getLocalAppsPkgInfo(ApplicationEx.getInstance());
			packageListTime = System.currentTimeMillis();
			return (ArrayList<PackageInfo>) installedPackages.clone();
		}
	}
	
	private void clearPackageCache() {
		synchronized (SecurityScanManager.class) {
			installedPackages = null;
			packageListTime = 0;
		}
	}
	
	private void removeSecurityProblem(String pkgName) {
		SecurityProblemInfo info = new SecurityProblemInfo();
		info.packageName = pkgName;
		SecurityProblemDao.removeProblemInfo(info, false);
	}
	
	private void reloadCheckedWifi() {
		// Read outside the lock so the DAO call does not block isCheckedWifi.
		List<WifiInfo> wifiList = WifiDao.getCheckedWifiList();
		synchronized (checkedWifi) {
			checkedWifi.clear();
			for (WifiInfo wifiInfo : wifiList) {
				checkedWifi.put(wifiInfo.bssid, wifiInfo);
			}
		}
	}
	
	/**
	 * PackageAddedEvent and PackageRemovedEvent events drop the package cache so the next scan rereads installed
	 * apps.
	 */
	public void onEventAsync(final PackageAddedEvent added) {
		clearPackageCache();
	}
	
	public void onEventAsync(final PackageRemovedEvent removed) {
		clearPackageCache();
		// the removed package's stored security problems go too
		removeSecurityProblem(removed.packageName);
	}

	@Override
	public void onAppClose() {
		EventBus.getDefault().unregister(this);
	}

}
