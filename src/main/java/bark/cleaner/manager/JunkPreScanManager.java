/*
 * Starts a background junk preload through JunkScanManager. When the preload ends, it posts the
 * found total as a JunkFoundEvent unless JunkCleanActivity.isRunning is set or a full clean ran
 * today. tryPreScanJunk is the entry point; it and startPreScan gate on saved clean times, a held
 * result and the scanning flag. The listener callbacks clear that flag when the scan ends or is
 * interrupted. preScanJunkSize is reset at scan start and set at scan end or by
 * setPreScanDataSize.
 */
package bark.cleaner.manager;

import android.content.Context;

import bark.cleaner.n2.activity.JunkCleanActivity;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.model.event.JunkFoundEvent;
import bark.cleaner.report.Logger;
import bark.cleaner.n2.util.DateUtil;
import bark.cleaner.n2.util.NumberFormatUtils;

import com.garbage.api.JunkScanManager;
import com.garbage.api.JunkScanManagerListener;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class JunkPreScanManager implements JunkScanManagerListener {
	private static JunkPreScanManager instance;

	/**
	 * Set true before the preload is requested so a second caller cannot start another, then
	 * replaced with startPreload's result.
	 */
	private AtomicBoolean scanning = new AtomicBoolean(false);
	private long preScanStartTime;
	private Context context;
	private long preScanJunkSize;

	private JunkPreScanManager() {
		context = ApplicationEx.getInstance();
	}

	public static JunkPreScanManager getInstance() {
		if (instance == null) {
			synchronized (JunkPreScanManager.class) {
				if (instance == null) {
					instance = new JunkPreScanManager();
				}
			}
		}
		return instance;
	}

	@Override
	public void onScanStart(int scanVersion) { preScanJunkSize = 0; }

	@Override
	public void onSucScanOnePath(int scanVersion, String path) {
	}

	@Override
	public void onJunkDataUpdate(int scanVersion, int sectionId) {
	}

	@Override
	public void onScanSectionEnd(int scanVersion, int sectionId) {
	}

	@Override
	public void onScanEnd(int scanVersion) {
		scanning.set(false);
		// When this check fails the result is not kept, so preScanJunkSize stays at the 0 set in
		// onScanStart.
		if (!JunkCleanActivity.isRunning && !DateUtil.isToday(Prefs.getLong("last_junk_clean", 0L))) {
			this.preScanJunkSize = JunkScanManager.getInstance(context).getTotalJunkSize();
			EventBus.getDefault().post(new JunkFoundEvent(JunkScanManager.getInstance(context).getTotalJunkSize()));
			Logger.d("JunkPreScanManager", "pre scan finish: " + NumberFormatUtils.formatFileSize(context, JunkScanManager.getInstance(context).getTotalJunkSize(), true));
		}
	}

	@Override
	public void onScanInterrupted(int scanVersion) {
		scanning.set(false);
		Logger.d("JunkPreScanManager", "pre scan interrupted");
	}

	public long getLastPreScanJunkSize() {
		return preScanJunkSize;
	}

	public void setPreScanDataSize(long dataSize) {
		this.preScanJunkSize = dataSize;
	}

	public void tryPreScanJunk() {
		if (DateUtil.isToday(Prefs.getLong("last_half_junk_clean", 0L))) { return; }
		if (DateUtil.isToday(Prefs.getLong("last_junk_clean", 0L))) { return; }
		// 5 * 60 * 60 * 1000 = 18,000,000 ms, five hours since the last full clean; with no saved
		// time (0) the difference is large and this check passes.
		if (System.currentTimeMillis() - Prefs.getLong("last_junk_clean", 0L) < 5 * 60 * 60 * 1000L) { return; }
		// A held result blocks rescans, including one given through setPreScanDataSize.
		if (preScanJunkSize > 0) { return; }
		startPreScan();
	}

	private void startPreScan() {
		if (!scanning.get() && JunkScanManager.getInstance(context).getTotalJunkSize() <= 0) {
			scanning.set(true);
			preScanStartTime = System.currentTimeMillis();
			TaskScheduler.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					scanning.set(JunkScanManager.getInstance(context).startPreload(29, JunkPreScanManager.this));
				}
			});
			// Logs right after posting, so it may show the true set above rather than
			// startPreload's result.
			Logger.d("JunkPreScanManager", "start pre scan: " + scanning.get());
		}
	}
}
