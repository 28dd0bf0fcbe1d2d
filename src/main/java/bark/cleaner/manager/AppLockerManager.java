/*
 * Keeps two cached lists for the app-lock and boost screens: processes that memory cleaning could
 * free, and installed launchable apps that are recommended for locking but not yet locked. Each
 * getter either rebuilds its list on a TaskScheduler background thread and hands a clone to the
 * callback on the UI thread, or at once hands back a clone of the cached list on the caller's
 * thread. The boost list also rebuilds itself when it is empty or more than 30 minutes old, while
 * the locker list rebuilds only on an explicit refresh.
 */
package bark.cleaner.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.model.dao.LockerAppDao;
import bark.cleaner.model.pojo.ScanItem;
import bark.cleaner.n2.util.RecommendedApps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppLockerManager {
	
	private Context context = ApplicationEx.getInstance();
	public interface AppLockerCallback {
		public void onResult(Object result);
	}
	private static AppLockerManager instance = null;
	
	public static AppLockerManager getInstance() {
		if (instance == null) {
			synchronized (AppLockerManager.class) {
				if (instance == null) {
					instance = new AppLockerManager();
				}
			}
		}
		
		return instance;
	}
	/**
	 * Replaced whole rather than edited, so readers going through the volatile reference see
	 * either the old or the new complete list; it stays empty until the first refresh of
	 * getShouldAppLockerList.
	 */
	private volatile ArrayList<String> lockerApps = new ArrayList<String>();
	private ArrayList<ScanItem> boostCandidates = new ArrayList<ScanItem>();
	public void getShouldBoostAppList(boolean isRefresh, final AppLockerCallback callback){
		// cached candidates are reused for up to 30 minutes
		if(isRefresh || (boostCandidates.size() == 0 || System.currentTimeMillis() - lastQueryTime > 1800000L))
		{
			TaskScheduler.run(new Runnable() {
				@Override
				public void run() {
					List<ScanItem> cleanList = MemoryCleaner.getInstance().getCanCleanList(true, true);
					// Clearing, refilling and stamping lastQueryTime under the list's lock keeps
					// the cached branch from cloning a half-filled list.
					synchronized (boostCandidates) {
						boostCandidates.clear();
						boostCandidates.addAll(cleanList);
						lastQueryTime = System.currentTimeMillis();
						if(callback != null)
						{
							TaskScheduler.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									callback.onResult(boostCandidates.clone());
								}
							});
						}
					}
				}
			});
		} else {
			if(callback != null)
			{
				synchronized (boostCandidates) {
					callback.onResult(boostCandidates.clone());
				}
			}
		}
	}
	private int scanCount = 0;
	/**
	 * Epoch milliseconds of the last finished boost scan; it is 0 before the first one, when the
	 * empty-list test forces a scan anyway.
	 */
	private long lastQueryTime;
	public void getShouldAppLockerList(boolean isRefresh, final AppLockerCallback callback){
		if(isRefresh)
		{
			TaskScheduler.run(new Runnable() {
				@Override
				public void run() {
					ArrayList<String> defaultLockerApps = new ArrayList<String>();
					Set<String> pkgs = new HashSet<String>();
					AppInfoManager appInfoManager = AppInfoManager.getInstance();
					List<PackageInfo> appInstalled = appInfoManager.getPackageInfoList(false);
					List<String> alreadyLockerApps = LockerAppDao.getLockerAppList();
					// Skips apps with no launch intent, this app, apps already locked, core system
					// packages and duplicates. Only packages in RecommendedApps.PACKAGES end up in
					// the result.
					for (int i = 0, size = appInstalled.size(); i < size; i++) {
						PackageInfo pn = appInstalled.get(i);
						String pkg = pn.packageName;
						Intent launchIntent = context.getPackageManager()
								.getLaunchIntentForPackage(pn.packageName);
						if (launchIntent == null) {
							continue;
						}
						
						if (pn.packageName.equals(context.getPackageName())) {
							continue;
						}
						
						// 移除加锁过的应用
						if (alreadyLockerApps.contains(pkg)) {
							continue;
						}
						
						if (pkg.equals("com.android.systemui")
								|| pkg.equals("com.android.dialer")
								|| pkg.equals("com.android.settings")
								|| pkg.equals("com.android.packageinstaller")
								) {
							continue;
						}
						// 除去重复的应用
						if (pkgs.contains(pkg)) {
							continue;
						}
						// 判断是不是建议加锁的常用应用
						if (RecommendedApps.PACKAGES.contains(pkg)) {
							defaultLockerApps.add(pkg);
						}
						
						pkgs.add(pkg);
					}
					
					lockerApps = new ArrayList<String>(defaultLockerApps);
					if(callback != null)
					{
						TaskScheduler.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								callback.onResult(lockerApps.clone());
							}
						});
					}
				}
			});
		} else {
			if(callback != null)
			{
				// Runs synchronously on the caller's thread, unlike the refresh branch, and never
				// starts a scan, so it returns an empty list until a refresh has run.
				callback.onResult(lockerApps.clone());
			}
		}
	}

	/**
	 * Returns the live list, not a copy; a later refresh swaps in a new list, so a held reference
	 * goes stale instead of changing.
	 */
	public List<String> getLockerApps() {
		return lockerApps;
	}
}
