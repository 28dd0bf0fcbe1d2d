/*
 * Periodically measures per-app network traffic and pushes each sample to registered listeners.
 * start schedules a Timer that runs collectSample at once and then every samplePeriod
 * milliseconds. Each run records device-wide byte totals, then reads per-UID received and sent
 * counters for each installed package requesting INTERNET, keeping those with traffic. Counters
 * come from TrafficStats, or from /proc/uid_stat for other apps' packages on release 6.0.1 or API
 * above 23. One lock guards the listener list, since the timer thread notifies while callers add
 * or remove; stop cancels the timer and clears all listeners.
 */
package bark.cleaner.n2.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.text.TextUtils;

import bark.cleaner.model.pojo.TrafficEntry;
import bark.cleaner.model.pojo.TrafficStats2;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.listener.DataListener;
import bark.cleaner.report.CallerInfo;
import bark.cleaner.report.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkSampler {

    /**
     * Resolved once when the class loads, so the application instance must already exist when
     * NetworkSampler is first used.
     */
    private static Context appContext = ApplicationEx.getInstance().getApplicationContext();

    /**
     * Null while stopped; each schedule replaces it with a new Timer whose single background
     * thread runs collectSample.
     */
    private Timer timer;

    private ArrayList<DataListener> listeners = new ArrayList<>();

    /**
     * Lock guarding the listener list.
     */
    private Object lock = new Object();

    /**
     * Indicates running status.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Milliseconds between samples, also stored as each sample's duration; 3000 means one sample
     * every three seconds.
     */
    private long samplePeriod = 3000;

    private String tag = "network_sampler";

    /**
     * use legacy method only if this
     * is security patch version
     */
    private boolean useLegacy = false;

    /**
     * This app's own package is always measured through TrafficStats, even in legacy mode.
     */
    private String ownPackage = ApplicationEx.getInstance().getPackageName();

    public NetworkSampler(String tag) {
        this.tag = tag;
        // The legacy choice is made once here from the OS release, not on each sample.
        this.useLegacy = isSecurityPatchVersion();
    }

    /**
     * Update data listeners with the latest sample.
     */
    private void notifyListeners(TrafficStats2 stats) {
        // Listeners run on the timer thread while the lock is held, so a slow listener also delays
        // addListener and removeListener callers.
        synchronized (lock) {
            for (DataListener listener : listeners) {
                listener.updateData(stats);
            }
        }
    }

    /**
     * Counts only packages installed for the current user; always true before API 17.
     */
    private boolean shouldCount(PackageInfo packageInfo) {
        // The bit test is skipped below API 17 because FLAG_INSTALLED is not defined there.
        return (Build.VERSION.SDK_INT < 17) || ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_INSTALLED) > 0);
    }

    /**
     * Check Android security patch version.
     */
    private boolean isSecurityPatchVersion() {
        // True for release string "6.0.1" exactly or any SDK above 23; a device reporting SDK 23
        // with release "6.0" stays false.
        if (Build.VERSION.RELEASE.equals("6.0.1") || (Build.VERSION.SDK_INT > 23)) {
            Logger.d("sample", "isSecurityPatchVersion !");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the first line of /proc/uid_stat/<uid>/tcp_rcv as a byte count; 0 when the directory
     * cannot be listed, has no entry for the uid, or the file is empty, and after an error the
     * value held at that point is returned.
     */
    private long readProcRxBytes(int appUid) {
        String rcv_data = "0";
        try {
            File f = new File("/proc/uid_stat/");
            if (f.list() == null) {
                return Long.valueOf("0");
            }
            // Entries are named by the decimal uid, e.g. uid 10057 looks for "10057".
            if (Arrays.asList(f.list()).contains(String.valueOf(appUid))) {
                File uidFileDir = new File("/proc/uid_stat/" + String.valueOf(appUid));
                File uidActualFileReceived = new File(uidFileDir, "tcp_rcv");

                try (BufferedReader brReceived = new BufferedReader(new FileReader(uidActualFileReceived))) {
                    rcv_data = brReceived.readLine();
                }
                if (rcv_data == null) {
                    rcv_data = "0";
                }
            } else {
                return Long.valueOf("0");
            }
        } catch(Exception ex) {
            Logger.error(ex);
        } finally {
            return Long.valueOf(rcv_data);
        }
    }

    /**
     * Same as readProcRxBytes for tcp_snd; when the directory cannot be listed, Arrays.asList
     * throws, the error is logged and 0 is returned.
     */
    private  long readProcTxBytes(int appUid) {
        String snd_data = "0";
        try {
            File f = new File("/proc/uid_stat/");
            if (Arrays.asList(f.list()).contains(String.valueOf(appUid))) {
                File uidFileDir = new File("/proc/uid_stat/" + String.valueOf(appUid));
                File uidActualFileSent = new File(uidFileDir, "tcp_snd");

                try (BufferedReader brSent = new BufferedReader(new FileReader(uidActualFileSent))) {
                    snd_data = brSent.readLine();
                }
                if (snd_data == null) {
                    snd_data = "0";
                }
            } else {
                return Long.valueOf("0");
            }
        } catch(Exception ex) {
            Logger.error(ex);
        } finally {
            return Long.valueOf(snd_data);
        }
    }

    private boolean useTrafficStats(String packageName) {
        boolean apkOwner = false;
        if (!TextUtils.isEmpty(ownPackage)) {
            apkOwner = ownPackage.equals(packageName);
        }
        // True for this app's own package, or for every package when legacy mode is off; an empty
        // ownPackage matches no package.
        return apkOwner || !useLegacy;
    }

    /**
     * Get byte count received.
     */
    private long getRxBytes(int uid, String packageName) {
        return useTrafficStats(packageName) ? TrafficStats.getUidRxBytes(uid) : readProcRxBytes(uid);
    }

    /**
     * Get byte count sent.
     */
    private long getTxBytes(int uid, String packageName) {
        return useTrafficStats(packageName) ? TrafficStats.getUidTxBytes(uid) : readProcTxBytes(uid);
    }

    private void collectSample() {
        TrafficStats2 stats = new TrafficStats2();
        // The duration is the configured period, not time measured since the previous sample.
        stats.setDuration(samplePeriod);
        stats.setTotalBytes(TrafficStats.getTotalRxBytes(), TrafficStats.getTotalTxBytes());

        PackageManager pm = appContext.getPackageManager();

        List<PackageInfo> packageInfos = new ArrayList<>();
        try {
            // GET_PERMISSIONS fills requestedPermissions, which the INTERNET check below reads.
            packageInfos = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        } catch (Exception ex) {
            Logger.d("sample", CallerInfo.getFileLineMethod(1) + ex.getMessage());
        } finally {
            // Runs in finally, so if the package query throws, listeners still get a sample with
            // only the device totals.
            for (PackageInfo packageInfo : packageInfos) {
                if (!shouldCount(packageInfo)) {
                    continue;
                }

                boolean hasInternet = false;
                String[] permissions = packageInfo.requestedPermissions;
                if (permissions != null && permissions.length > 0) {
                    for (String permission : permissions) {
                        if (Manifest.permission.INTERNET.equals(permission)) {
                            hasInternet = true;
                            break;
                        }
                    }
                }

                if (hasInternet) {
                    int uid = packageInfo.applicationInfo.uid;
                    String packageName = packageInfo.packageName;
                    long rxBytes = getRxBytes(uid, packageName);
                    long txBytes = getTxBytes(uid, packageName);
                    // Packages with no traffic either way are left out; TrafficStats.UNSUPPORTED
                    // (-1) also counts as none here.
                    if (rxBytes <= 0 && txBytes <= 0) {
                        continue;
                    }
                    stats.add(new TrafficEntry(packageName, rxBytes, txBytes));
                }
            }

            notifyListeners(stats);
        }
    }

    /**
     * Schedule network sampling.
     */
    private void scheduleSampling() {
        // Cancelling first leaves only one timer firing when setSamplePeriod reschedules a running
        // sampler.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                collectSample();
            }
        }, 0, samplePeriod);
    }

    /**
     * Cancel network sampling.
     */
    private void cancelSampling() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Start sampling.
     */
    private void startSampling() {
        scheduleSampling();
    }

    /**
     * Shutdown running sampler.
     */
    private void releaseSampler() {
        // Listeners are cleared too, so after stop and a new start each one must be added again.
        cancelSampling();
        synchronized (lock) {
            if (listeners != null && !listeners.isEmpty()) {
                listeners.clear();
            }
        }
    }

    /**
     * Startup network sampler.
     */
    public void start() {
        // Calls while already running do nothing; running is set only after the timer is
        // scheduled.
        if (!running.get()) {
            startSampling();
            this.running.set(true);
        }
    }

    /**
     * Stop running sampler.
     */
    public void stop() {
        if (this.running.get()) {
            releaseSampler();
            this.running.set(false);
        }
    }

    /**
     * Add listeners who want to receive ongoing samples.
     */
    public void addListener(DataListener listener) {
        synchronized (lock) {
            // Duplicates are kept, so a listener added twice is notified twice per sample.
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            listeners.add(listener);
        }
    }

    /**
     * Remove listeners that subscribe to ongoing samples.
     */
    public void removeListener(DataListener listener) {
        synchronized (lock) {
            if (listeners != null) {
                // ArrayList.remove drops only the first matching entry.
                listeners.remove(listener);
            }
        }
    }

    /**
     * restart sampler if it is running
     */
    private void restartIfRunning() {
        // While stopped, the new period is only stored and takes effect at the next start.
        if (this.running.get()) {
            scheduleSampling();
        }
    }

    public long getSamplePeriod() {
        return samplePeriod;
    }

    /**
     * The period must be positive: Timer.schedule throws IllegalArgumentException for 0 or less,
     * when rescheduling here or at the next start.
     */
    public void setSamplePeriod(long period) {
        this.samplePeriod = period;
        restartIfRunning();
    }
}
