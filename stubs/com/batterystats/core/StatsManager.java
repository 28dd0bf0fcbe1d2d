/*
 * Stand-in for the battery-stats library (not served here; the app named it under several
 * packages): the apps' battery use since stats started, and a real-time window that is sampled
 * every few seconds while someone listens and the screen is on.
 */
package com.batterystats.core;

import android.content.Context;

import com.batterystats.model.AppBatteryInfo;
import com.batterystats.model.BatteryDrainInfo;
import com.batterystats.model.StatsData;
import com.power.battery.BatteryTimeUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatsManager {
    static final long SAMPLE_MILLIS = 5000;
    /** An app drawing more than this many mA alone is draining fast. */
    static final double FAST_DRAIN_MA = 300;
    private static StatsManager instance;

    private final Context context;
    private final StatsEngine total;
    private final StatsEngine window;
    private final CopyOnWriteArrayList<RealTimeStatsListener> listeners = new CopyOnWriteArrayList<RealTimeStatsListener>();
    private BatteryUsageListener usageListener;
    private StatsCallback callback;
    private Timer timer;
    private boolean realTime;
    private boolean powerSave;
    private StatsData realTimeData = new StatsData();
    private double capacityMah;
    private long lastClickNotifyTime;

    private StatsManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        total = new StatsEngine(this.context);
        window = new StatsEngine(this.context);
        total.reset();
    }

    public static synchronized StatsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatsManager(context);
        }
        return instance;
    }

    /** Protected packages are left out of every list. */
    public void init(List<String> protectedPackages, List<String> knownPackages, StatsCallback callback) {
        this.callback = callback;
        total.hide(protectedPackages);
        window.hide(protectedPackages);
        capacityMah = BatteryTimeUtils.getBatteryCapacity(context);
    }

    public void startStats() {
        total.reset();
    }

    public StatsData getStatsData() {
        return total.snapshot(capacityMah);
    }

    public synchronized StatsData getRealTimeStatsData() {
        return realTimeData;
    }

    public void markClickNotifyTime() {
        lastClickNotifyTime = System.currentTimeMillis();
    }

    public void addRealTimeStatsListener(RealTimeStatsListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeRealTimeStatsListener(RealTimeStatsListener listener) {
        listeners.remove(listener);
    }

    public void setBatteryUsageListener(BatteryUsageListener listener) {
        usageListener = listener;
    }

    public synchronized void startRealTimeStats() {
        realTime = true;
        schedule();
    }

    public synchronized void stopRealTimeStats() {
        realTime = false;
        schedule();
    }

    public synchronized void enterPowerSaveStatus() {
        powerSave = true;
        schedule();
    }

    public synchronized void exitPowerSaveStatus() {
        powerSave = false;
        schedule();
    }

    /** Samples only while real-time stats are on and not in power save. */
    private void schedule() {
        boolean run = realTime && !powerSave;
        if (run && timer == null) {
            window.reset();
            timer = new Timer("battery-stats", true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sample();
                }
            }, SAMPLE_MILLIS, SAMPLE_MILLIS);
        } else if (!run && timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void sample() {
        StatsData data = window.snapshot(capacityMah);
        synchronized (this) {
            realTimeData = data;
        }
        for (RealTimeStatsListener listener : listeners) {
            listener.onRealTimeStatsDataUpdated(data);
        }
        BatteryUsageListener usage = usageListener;
        boolean protect = callback != null && callback.isBatteryProtectEnable();
        if (usage != null && !protect && !data.appStats.isEmpty()) {
            AppBatteryInfo top = data.appStats.get(0);
            if (top.drain > FAST_DRAIN_MA) {
                usage.onBatteryDrainFast(new BatteryDrainInfo(top.packageName));
            }
        }
    }

}
