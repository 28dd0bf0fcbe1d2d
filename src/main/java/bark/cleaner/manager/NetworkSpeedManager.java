package bark.cleaner.manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import bark.cleaner.model.pojo.AppEntry;
import bark.cleaner.model.pojo.TrafficEntry;
import bark.cleaner.model.pojo.TrafficStats2;
import bark.cleaner.n2.model.event.TrafficSampleEvent;
import bark.cleaner.n2.model.event.TrafficSummary;
import bark.cleaner.n2.util.SpeedFormatter;
import de.greenrobot.event.EventBus;

/**
 * Turns the traffic samples SampleManager posts (byte counts so far) into speeds: each app's
 * down and up bytes per second since the sample before (AppEntry downSpeed and upSpeed), and the
 * device's. Each result is posted as a TrafficSummary, fastest download first. The fastest app,
 * once it moves HIGH_USE_SPEED or more, is named in the network hog notification.
 */
public class NetworkSpeedManager {
    /** Down and up bytes a second from which an app takes the bandwidth. */
    static final long HIGH_USE_SPEED = 1024 * 1024;
    private static NetworkSpeedManager instance;
    private final Map<String, long[]> lastCounts = new HashMap<String, long[]>();
    private long lastTotalRx = -1;
    private long lastTotalTx = -1;
    private ArrayList<AppEntry> showList = new ArrayList<AppEntry>();
    private long totalDownSpeed;
    private long totalUpSpeed;
    private boolean monitoring;

    private NetworkSpeedManager() {
        EventBus.getDefault().register(this);
    }

    public static synchronized NetworkSpeedManager instance() {
        if (instance == null) {
            instance = new NetworkSpeedManager();
        }
        return instance;
    }

    public synchronized void startMonitor() {
        if (!monitoring) {
            monitoring = true;
            SampleManager.instance().start();
        }
    }

    public synchronized void stopMonitor() {
        if (monitoring) {
            monitoring = false;
            SampleManager.instance().stop();
        }
    }

    /** The apps' speeds from the latest sample, fastest download first. */
    public synchronized ArrayList<AppEntry> getShowList() {
        ArrayList<AppEntry> copy = new ArrayList<AppEntry>();
        for (AppEntry entry : showList) {
            copy.add(new AppEntry(entry));
        }
        return copy;
    }

    /** {download, upload} speed of the whole device, as text. */
    public synchronized String[] getTotalNetworkSpeedString() {
        return new String[]{SpeedFormatter.speedToString(totalDownSpeed), SpeedFormatter.speedToString(totalUpSpeed)};
    }

    public void onEventBackgroundThread(TrafficSampleEvent sample) {
        TrafficSummary summary = update(sample.stats);
        EventBus.getDefault().post(summary);
    }

    synchronized TrafficSummary update(TrafficStats2 stats) {
        long millis = Math.max(1, stats.durationMs);
        ArrayList<AppEntry> speeds = new ArrayList<AppEntry>();
        Map<String, long[]> counts = new HashMap<String, long[]>();
        for (TrafficEntry entry : stats.entries) {
            counts.put(entry.name, new long[]{entry.rxBytes, entry.txBytes});
            long[] before = lastCounts.get(entry.name);
            if (before != null) {
                long down = SpeedFormatter.bytesPerSecondSpeed(Math.max(0, entry.rxBytes - before[0]), millis);
                long up = SpeedFormatter.bytesPerSecondSpeed(Math.max(0, entry.txBytes - before[1]), millis);
                speeds.add(new AppEntry(entry.name, down, up));
            }
        }
        Collections.sort(speeds, new Comparator<AppEntry>() {
            @Override
            public int compare(AppEntry a, AppEntry b) {
                return Long.compare(b.downSpeed, a.downSpeed);
            }
        });
        totalDownSpeed = lastTotalRx < 0 ? 0 : SpeedFormatter.bytesPerSecondSpeed(Math.max(0, stats.totalRxBytes - lastTotalRx), millis);
        totalUpSpeed = lastTotalTx < 0 ? 0 : SpeedFormatter.bytesPerSecondSpeed(Math.max(0, stats.totalTxBytes - lastTotalTx), millis);
        lastTotalRx = stats.totalRxBytes;
        lastTotalTx = stats.totalTxBytes;
        lastCounts.clear();
        lastCounts.putAll(counts);
        showList = speeds;
        // the app already named keeps its notification
        if (!speeds.isEmpty() && speeds.get(0).downSpeed + speeds.get(0).upSpeed >= HIGH_USE_SPEED
                && !speeds.get(0).packageName.equals(Prefs.getString("network_high_use_package_name", ""))) {
            NotificationHelper.getInstance().sendNetWorkOccupantNotification(speeds.get(0).packageName);
        }
        return new TrafficSummary(getShowList());
    }
}
