/*
 * Builds the list of running apps that may be cleaned, then stops them one by one on a background
 * thread and reports progress to a CleanCallback on the UI thread. getCanCleanList turns process
 * names into package names and drops duplicates. On request it also drops packages from
 * AppListProvider.allPackages and ones without an icon or label. doMemoryClean takes such a list.
 */
package bark.cleaner.manager;

import android.app.ActivityManager;
import android.content.Context;

import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.app.ApplicationEx.OnAppCloseListener;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.data.apps.AppListProvider;
import bark.cleaner.model.pojo.ScanItem;
import bark.cleaner.n2.util.PackageUtils;
import bark.cleaner.n2.util.ProcessUtils;
import bark.cleaner.n2.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class MemoryCleaner implements OnAppCloseListener {
	private static MemoryCleaner instance = null;
	private ApplicationEx application;

	private MemoryCleaner() {
		application = ApplicationEx.getInstance();
	}

	public static MemoryCleaner getInstance() {
		if (instance == null) {
			synchronized (MemoryCleaner.class) {
				if (instance == null) {
					instance = new MemoryCleaner();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Needs both an icon and a non-empty app name from PackageUtils.
	 */
	private boolean isCleanable(String packageName) {
		return PackageUtils.getPackageIcon(packageName, false) != null
				&& !StringUtils.isEmpty(
						PackageUtils.getNameByPackage(packageName, false));
	}
	
	public ArrayList<ScanItem> getCanCleanList(boolean isWhitelist, boolean isFilter) {
		ArrayList<ScanItem> menuItems = ProcessUtils.getRunningAppList(true);
		// With isWhitelist false this exclusion list is empty, so only duplicates and, if
		// isFilter, uncleanable packages are dropped.
		final List<String> allPackages = isWhitelist ? AppListProvider.allPackages : new ArrayList<String>();
		Set<String> list = new HashSet<String>();
		// Runs from the end so remove(i) never shifts an entry not yet visited; among duplicates,
		// the last one in the list is kept.
		for (int i = menuItems.size() - 1; i >= 0; i--) {
			ScanItem item = menuItems.get(i);
			String packageName = item.name;
			// strip the process suffix, e.g. "pkg:remote" -> "pkg"
			if (packageName.contains(":")) {
				packageName = packageName.split(":")[0];
				// The item is renamed in place even if it is dropped below.
				item.name = packageName;
			}
			if (allPackages.contains(packageName) || list.contains(packageName)) {
				menuItems.remove(i);
			} else {
				if (isFilter && !isCleanable(packageName)) {
					menuItems.remove(i);
				} else {
					list.add(packageName);
				}
			}
		}
		return menuItems;
	}

	public void doMemoryClean(final CleanCallback callback, final ArrayList<ScanItem> items, final long startTime) {
		TaskScheduler.run(new Runnable() {
			@Override
			public void run() {
				// onCleanStart is posted, not run, so it can reach the UI thread after the loop
				// has begun.
				if (callback != null) {
					TaskScheduler.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onCleanStart();
						}
					});
				}
				final AtomicInteger counter = new AtomicInteger(0);
				ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
				for (final ScanItem item : items) {
					am.restartPackage(item.name);
					if (callback != null) {
						// Callbacks are spaced by startTime each. With startTime 200 and three
						// items, onClean gets delays of 0, 200 and 400 and onCleanFinish gets 600,
						// although every restartPackage call was already made in this loop.
						TaskScheduler.scheduleTaskOnUiThread(startTime * counter.getAndIncrement(), new Runnable() {
							@Override
							public void run() {
								callback.onClean(item.name, item.memorySize);
							}
						});
					}
				}
				if (callback != null) {
					TaskScheduler.scheduleTaskOnUiThread(startTime * counter.getAndIncrement(), new Runnable() {
						@Override
						public void run() {
							callback.onCleanFinish();
						}
					});
				}
			}
		});
	}

	@Override
	public void onAppClose() {
	}

	public interface CleanCallback {
		void onCleanStart();
		void onClean(String label, long memorySize);
		void onCleanFinish();
	}
}
