/*
 * Uploads, at most once a day, each scanned app's package name and hash that has not been uploaded
 * before. A VirusScanDoneEvent supplies the scan engine and a OneDayChangeEvent starts
 * initAndUpLoad. That method queues AppInfoLoader, which fills the shared package lists and calls
 * onAppInfoLoaded. onAppInfoLoaded builds the JSON body, posts it with UploadCallback and resets
 * the run state. All shared lists are package-level statics, and packageInfos serves as their
 * lock.
 */
package bark.cleaner.manager;

import android.content.pm.PackageInfo;

import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.model.dao.RiskAppHashDao;
import bark.cleaner.n2.model.event.OneDayChangeEvent;
import bark.cleaner.n2.model.event.VirusScanDoneEvent;
import bark.cleaner.n2.util.DateUtil;
import bark.cleaner.n2.util.ServerConfigUtil;
import bark.cleaner.report.Logger;
import com.scan.sdk.engine.ScanEngine;
import com.scan.sdk.model.PkgInfo;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadScanResultManager {
	static final String TAG = "UploadScanResultManager";

	/**
	 * Null until a virus scan has finished, and initAndUpLoad does nothing while it is null.
	 */
	static ScanEngine scanner;
	static List<PackageInfo> packageInfos = new ArrayList<PackageInfo>();
	static List<PkgInfo> scanResults = new ArrayList<PkgInfo>();

	private static UploadScanResultManager instance;

	private static int scanCount;

	/**
	 * Set when a run is queued and cleared in resetScanState, so overlapping calls return early.
	 */
	private static boolean uploading = false;
	/**
	 * Fallback for the "day_of_virus_upload" preference. It only matches today after
	 * UploadCallback sets it.
	 */
	static String lastUploadDay = "null";
	private static ArrayList<JSONObject> pendingRequests = new ArrayList<JSONObject>();
	private static List<String> pendingPackageNames = new ArrayList<String>();
	static List<String> loadedApps = new ArrayList<String>();

	public static UploadScanResultManager getInstance() {
		Logger.i(TAG, "getInstance.");
		if (instance == null) {
			synchronized (UploadScanResultManager.class) {
				if (instance == null) {
					instance = new UploadScanResultManager();
				}
			}
		}
		return instance;
	}

	private UploadScanResultManager() {
		Logger.i(TAG, "UploadScanResultManager constructed.");
		// Events reach this object only after getInstance has been called once.
		EventBus.getDefault().register(this);
	}

	public void onEventMainThread(OneDayChangeEvent event) {
		initAndUpLoad();
	}

	/** The scan engine a virus scan used; the upload reads the apps with it. */
	public void onEventBackgroundThread(VirusScanDoneEvent scanned) {
		scanner = scanned.source;
	}

	/** Uploads, once a day, the scanned apps not uploaded before. Needs a scan engine from a scan. */
	public static synchronized void initAndUpLoad() {
		// For example, if the preference already holds today's date string, the call returns
		// without queuing AppInfoLoader.
		if (uploading || scanner == null
				|| DateUtil.getDateStringForToday().equals(Prefs.getString("day_of_virus_upload", lastUploadDay))) {
			return;
		}
		// Set before queuing the loader so that a second call, which waits on this method's lock,
		// returns early.
		uploading = true;
		TaskScheduler.run(new AppInfoLoader());
	}

	private static void clearPending() {
		pendingRequests.clear();
		pendingPackageNames.clear();
	}

	private static void resetScanState() {
		synchronized (packageInfos) {
			packageInfos.clear();
		}
		scanCount = 0;
		uploading = false;
	}

	/** Posts the apps read by AppInfoLoader (package, APK hash); UploadCallback records them. */
	static void onAppInfoLoaded() {
		clearPending();
		List<String> uploaded = RiskAppHashDao.getRiskAppHashcodeUploadedList();
		JSONArray apps = new JSONArray();
		synchronized (packageInfos) {
			for (PkgInfo app : scanResults) {
				// Packages RiskAppHashDao lists as uploaded are left out, so each app is sent only
				// once.
				if (!uploaded.contains(app.getPackageName())) {
					JSONObject entry = new JSONObject();
					// If put throws, the entry is still added with whichever fields were set.
					try {
						entry.put("package", app.getPackageName());
						entry.put("md5", app.getMd5());
					} catch (JSONException e) {
						Logger.error(e);
					}
					apps.put(entry);
					pendingPackageNames.add(app.getPackageName());
				}
			}
			scanCount = scanResults.size();
		}
		if (apps.length() > 0) {
			JSONObject body = new JSONObject();
			try {
				body.put("apps", apps);
			} catch (JSONException e) {
				Logger.error(e);
			}
			pendingRequests.add(body);
			// A separate copy for UploadCallback, because pendingPackageNames is cleared at the
			// start of the next run.
			loadedApps = new ArrayList<String>(pendingPackageNames);
			ServerConfigUtil.post("upload", body, new UploadCallback());
		}
		// Runs whether or not a request was sent, emptying packageInfos so that AppInfoLoader's
		// append starts from an empty list.
		resetScanState();
	}

	static boolean checkResponse(String responseBodyStr) {
		return true;
	}

}
