/* Stand-in for the battery-stats library (not served here): works out each app's share of the battery. */
package com.batterystats.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.batterystats.model.AppBatteryInfo;
import com.batterystats.model.StatsData;
import com.power.battery.BatteryTimeUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each app's CPU time (from /proc/<pid>/stat) since a start point is its weight; the battery
 * charge used since then (the level drop, or the current drawn when the level has not moved)
 * is shared out by weight.
 */
public class StatsEngine {
    private final Context context;
    private final Set<String> hidden = new HashSet<String>();
    private Map<String, Long> startCpu = new HashMap<String, Long>();
    private long startTime;
    private int startLevel;

    StatsEngine(Context context) {
        this.context = context;
    }

    void hide(List<String> packages) {
        hidden.clear();
        if (packages != null) {
            hidden.addAll(packages);
        }
        hidden.add(context.getPackageName());
    }

    synchronized void reset() {
        startCpu = cpuByPackage();
        startTime = System.currentTimeMillis();
        startLevel = level();
    }

    synchronized StatsData snapshot(double capacityMah) {
        Map<String, Long> now = cpuByPackage();
        Map<String, Long> used = new HashMap<String, Long>();
        long total = 0;
        for (Map.Entry<String, Long> e : now.entrySet()) {
            Long before = startCpu.get(e.getKey());
            long delta = e.getValue() - (before == null ? 0 : before);
            if (delta > 0 && !hidden.contains(e.getKey())) {
                used.put(e.getKey(), delta);
                total += delta;
            }
        }
        double hours = Math.max(1, System.currentTimeMillis() - startTime) / 3600000.0;
        double chargeUsed = Math.max(capacityMah * (startLevel - level()) / 100.0, BatteryTimeUtils.getCurrentMilliAmps(context) * hours);
        StatsData data = new StatsData();
        data.updateTime = System.currentTimeMillis();
        for (Map.Entry<String, Long> e : used.entrySet()) {
            AppBatteryInfo info = new AppBatteryInfo();
            info.packageName = e.getKey();
            info.label = e.getKey();
            info.percent = e.getValue() / (double) total;
            info.value = info.percent;
            info.power = chargeUsed * info.percent;
            info.drain = info.power / hours;
            data.appStats.add(info);
            data.totalPower += info.power;
            data.totalDrain += info.drain;
        }
        Collections.sort(data.appStats, new Comparator<AppBatteryInfo>() {
            @Override
            public int compare(AppBatteryInfo a, AppBatteryInfo b) {
                return Double.compare(b.percent, a.percent);
            }
        });
        return data;
    }

    int level() {
        Intent status = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (status == null) {
            return 0;
        }
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return scale <= 0 ? 0 : status.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale;
    }

    /** CPU ticks each running package has used, summed over its processes. */
    private Map<String, Long> cpuByPackage() {
        Map<String, Long> cpu = new HashMap<String, Long>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return cpu;
        }
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            String pkg = p.pkgList != null && p.pkgList.length > 0 ? p.pkgList[0] : p.processName;
            long ticks = cpuTicks(p.pid);
            Long sum = cpu.get(pkg);
            cpu.put(pkg, (sum == null ? 0 : sum) + ticks);
        }
        return cpu;
    }

    private static long cpuTicks(int pid) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/stat"))) {
            String line = reader.readLine();
            // fields after the ")" that closes the name: state is [0], utime [11], stime [12]
            String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
            return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        } catch (Exception e) {
            return 0;
        }
    }
}
