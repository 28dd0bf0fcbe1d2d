/*
 * Runs the foreground-app poller only while app lock can work: usage access on API 21 and above, a
 * stored lock password and at least one locked app. Construction registers with EventBus and the
 * application's close listeners and applies that check at once. LockerAppsChangedEvent applies it
 * again; MonitorPauseEvent stops the poller and remembers whether it was running, and
 * MonitorResumeEvent restarts it only in that case. Each poll calls
 * getTopActivityWithoutCheckPermission, and the poller stops with a UsagePermissionLostEvent when
 * usage access disappears while it runs.
 */
package bark.cleaner.manager;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.lock.LockConfig;
import bark.cleaner.n2.model.dao.LockerAppDao;
import bark.cleaner.n2.model.event.TopAppChangedEvent;
import bark.cleaner.n2.model.event.MonitorPauseEvent;
import bark.cleaner.n2.model.event.LockerAppsChangedEvent;
import bark.cleaner.n2.model.event.MonitorResumeEvent;
import bark.cleaner.n2.model.event.UsagePermissionLostEvent;
import bark.cleaner.report.Logger;
import bark.cleaner.n2.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * While app lock is active, polls the foreground package every second. On each change it posts
 * TopAppChangedEvent(new package, previous package).
 */
public class ForegroundAppMonitor implements ApplicationEx.OnAppCloseListener {
	private static String TAG = "ForegroundAppMonitor";
	private static ForegroundAppMonitor instance = null;

	public static ForegroundAppMonitor getInstance() {
		if (instance == null) {
			synchronized (ForegroundAppMonitor.class) {
				if (instance == null) {
					instance = new ForegroundAppMonitor();
				}
			}
		}

		return instance;
	}

	private Context context;
	private Timer timer = null;
	/**
	 * Starts empty and survives stop and start, so the first event carries an empty previous
	 * package, and after a restart an event is posted only when the package differs from the last
	 * one seen before stopping.
	 */
	private String lastTopActivity = "";
	
	private boolean restartPending;

	private ForegroundAppMonitor() {
		this.context = ApplicationEx.getInstance();
		EventBus.getDefault().register(this);
		ApplicationEx.getInstance().addListener(this);
		refreshMonitoring();
	}

	@Override
	public void onAppClose() {
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(LockerAppsChangedEvent setting) {
		refreshMonitoring();
	}
	
	public void onEventAsync(MonitorResumeEvent resume) {
		if(restartPending) {
			refreshMonitoring();
			restartPending = false;
		}
	}
	
	public void onEventAsync(MonitorPauseEvent pause) {
		restartPending = stopMonitoring();
	}

	private void refreshMonitoring() {
		if (canMonitor())
			startMonitoring();
		else
			stopMonitoring();
	}

	/**
	 * Synchronized with stopMonitoring so the timer reference is never created and cleared at the
	 * same time; a non-null timer means polling is already running.
	 */
	private synchronized void startMonitoring() {
		if (timer != null) {
			Logger.debug(TAG, "startGetForegroundPackage: has started");
			return;
		}
		
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP&&
				!UsageStatsPermission.isStatAccessPermissionAllow(ApplicationEx.getInstance(), false)) {
			Logger.debug(TAG, "startGetForegroundPackage: no permission");
			return;
		}

		Logger.debug(TAG, "startGetForegroundPackage: start");
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				String ret = getTopActivityWithoutCheckPermission(context);
				if (!StringUtils.isEmpty(ret)) {
					if (!ret.equals(lastTopActivity)) {
						EventBus.getDefault().post(
								new TopAppChangedEvent(ret, lastTopActivity));
						lastTopActivity = ret;
					}
				}
				// An empty result alone does not prove the permission is gone, so it is checked
				// again; calling stopMonitoring from the timer's own thread cancels every later
				// run.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
				    if (StringUtils.isEmpty(ret)
					    && !UsageStatsPermission.isStatAccessPermissionAllow(
							    ApplicationEx.getInstance(), false)) {
				    	Logger.debug(TAG, "startGetForegroundPackage: user cancel permission out of APP");
				    	EventBus.getDefault().post(new UsagePermissionLostEvent());
						stopMonitoring();
					}
				}
			}
		}, 0, 1000L);
	}

	private synchronized boolean stopMonitoring() {
		boolean ret = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
			ret = true;
			Logger.debug(TAG, "stop foreground monitor");
		}
		return ret;
	}

	private boolean canMonitor() {
		boolean isPermission = true;
		if (Build.VERSION.SDK_INT >= 21) {

			isPermission = UsageStatsPermission
					.isStatAccessPermissionAllow(ApplicationEx.getInstance(),
							false);
		}

		boolean isPasswordSetup = LockConfig.isPasswordStored(ApplicationEx
				.getInstance());
		List<String> lockerPackageNames = LockerAppDao.getLockerAppList();

		boolean isNeedLock = false;
		
		if (lockerPackageNames.size() > 0) {
			isNeedLock = true;
		}
		
		return isPermission && isPasswordSetup && isNeedLock;
	}

	/**
	 * On API 21 and above, picks the package with the latest last-used time over the past 200
	 * seconds and returns null if its last recorded event moved it to the background; below API 21
	 * it takes the package of the top running task. It returns an empty string when nothing is
	 * found, and on API 21 and above every Throwable is caught here.
	 */
	public static String getTopActivityWithoutCheckPermission(Context context) {
		String topActivity = "";

		if (Build.VERSION.SDK_INT >= 21) {
			try {
				UsageStatsManager usm = (UsageStatsManager) context
						.getSystemService(Context.USAGE_STATS_SERVICE);
				long now = System.currentTimeMillis();

				List<UsageStats> stats = usm.queryUsageStats(
						UsageStatsManager.INTERVAL_BEST, now - 200 * 1000, now);
				if (stats != null) {
					// Keyed by last-used time, so lastKey gives the most recent package; packages
					// with equal times overwrite one another and the later one in the list is
					// kept.
					SortedMap<Long, UsageStats> runningTask = new TreeMap<Long, UsageStats>();
					for (UsageStats usageStats : stats) {
						runningTask.put(usageStats.getLastTimeUsed(),
								usageStats);
					}
					if (runningTask.isEmpty()) {
						return topActivity;
					}
					UsageStats usageStas = runningTask.get(runningTask
							.lastKey());

					try {
						topActivity = usageStas.getPackageName();
						// mLastEvent is a non-public UsageStats field read by reflection; any
						// Exception while reading it is logged and the package name is kept.
						Field field = usageStas.getClass().getDeclaredField(
								"mLastEvent");
						int lastEvent = field.getInt(usageStas);

						// the most recent app has already gone to the background
						if (UsageEvents.Event.MOVE_TO_BACKGROUND == lastEvent) {
							topActivity = null;
						}
					} catch (Exception e) {
						Logger.error(e);
					} catch (Throwable e) {
						// An Error here ends the lookup with the package name already set.
						return topActivity;
					}
				}
			} catch (Throwable e) {
				// the top activity stays empty
			}
		} else {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			List<ActivityManager.RunningTaskInfo> runningTasks = activityManager
					.getRunningTasks(1);
			if (runningTasks != null && runningTasks.size() != 0) {
				topActivity = runningTasks.get(0).topActivity.getPackageName();
			}
		}
		return topActivity;
	}

}
