/*
 * Starts up to three app services by integer id. Each starts only if the system's running-service
 * list does not show it running in a process named after the app package. Ids 1, 2 and 3 map to
 * LionWorkService, ForegroundToolBarService and RemoteService, and string extras are copied into
 * the start intent.
 */
package bark.cleaner.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import bark.cleaner.n2.service.ForegroundToolBarService;
import bark.cleaner.n2.service.LionWorkService;

import java.util.List;
import java.util.Map;

import thirdparty.daemon.RemoteService;

public class ServiceLauncher {
	private static SparseArray<String> serviceNames;
	static {
		serviceNames = new SparseArray<String>() {
			{
				put(1, LionWorkService.class.getName());
				put(2, ForegroundToolBarService.class.getName());
				put(3, RemoteService.class.getName());
			}
		};
	}

	public static void startAllServiceIfNeed(Context ctx) {
		// Passes no extras and discards each result.
		for (int i = 0; i < serviceNames.size(); i++) {
			int service = serviceNames.keyAt(i);
			startServiceIfNeed(ctx, service, null);
		}
	}

	public static boolean startServiceIfNeed(Context ctx, int service, Map<String, String> extras) {
		return startServiceIfNeed(ctx, service, extras, true);
	}

	public static boolean startServiceIfNeed(Context ctx, int service, Map<String, String> extras, boolean desireStarted) {
		ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = mActivityManager.getRunningServices(Integer.MAX_VALUE);

		// An unknown id yields an empty name that matches no service. The intent then stays null
		// and the method returns false without starting anything.
		String targetServiceName = serviceNames.get(service, "");
		boolean isServiceRunning = false;
		for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList) {
			if (runningServiceInfo.process.equals(ctx.getPackageName())
					&& runningServiceInfo.service.getClassName().equals(targetServiceName)) {
				isServiceRunning = true;
				break;
			}
		}

		Intent intent = null;
		// With desireStarted false the method only reports state.
		if (!isServiceRunning && desireStarted) {
			switch (service) {
				case 1:
					intent = new Intent(ctx, LionWorkService.class);
					break;
				case 2:
					intent = new Intent(ctx, ForegroundToolBarService.class);
					break;
				case 3:
					intent = new Intent(ctx, RemoteService.class);
					break;
				default:
					break;
			}
		}

		if (intent != null) {
			if (extras != null) {
				for (Map.Entry<String, String> entry : extras.entrySet()) {
					intent.putExtra(entry.getKey(), entry.getValue());
				}
			}
			ctx.startService(intent);
		}
		// Returns whether the service was already running before this call, not whether it was
		// started, so a fresh start returns false.
		return isServiceRunning;
	}
}
