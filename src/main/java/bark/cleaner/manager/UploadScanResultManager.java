package bark.cleaner.manager;

import android.content.pm.PackageInfo;

import bark.cleaner.n2.model.event.OneDayChangeEvent;
import bark.cleaner.report.Logger;
import com.scan.sdk.engine.ScanEngine;
import com.scan.sdk.model.PkgInfo;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UploadScanResultManager {
	/**
	 * Log tag shared with AppInfoLoader and UploadCallback.
	 */
	static final String TAG = "UploadScanResultManager";

	static ScanEngine scanner;
	/**
	 * AppInfoLoader locks this list while filling it and scanResults.
	 */
	static List<PackageInfo> packageInfos = new ArrayList<PackageInfo>();
	static List<PkgInfo> scanResults = new ArrayList<PkgInfo>();

	private static UploadScanResultManager instance;

	private static int scanCount;

	private static boolean uploading = false;
	/**
	 * Set to today's date string by UploadCallback after a successful upload. Until then it holds
	 * the text "null".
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
		// Registers this instance with EventBus so it receives OneDayChangeEvent in
		// onEventMainThread.
		EventBus.getDefault().register(this);
	}

	public void onEventMainThread(OneDayChangeEvent event) {
	}

	public static void initAndUpLoad() {
	}

	private static void clearPending() {
	}

	private static void resetScanState() {
	}

	static void onAppInfoLoaded() {
	}

	static boolean checkResponse(String responseBodyStr) {
		return true;
	}

}
