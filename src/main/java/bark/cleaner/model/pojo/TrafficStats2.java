/*
 * Traffic snapshot holding overall received and sent totals, a measuring duration and per-source
 * entries.
 */
package bark.cleaner.model.pojo;

import java.util.ArrayList;

public class TrafficStats2 {
    public long totalRxBytes = 0L;
    public long totalTxBytes = 0L;
    public long durationMs = 1000L;
    public ArrayList<TrafficEntry> entries = new ArrayList<TrafficEntry>();

    /**
     * Totals are set separately and add never changes them, so they need not match the sums of the
     * entries.
     */
    public void setTotalBytes(long rxBytes, long txBytes) {
        totalRxBytes = rxBytes;
        totalTxBytes = txBytes;
    }

    public void add(TrafficEntry entry) {
        entries.add(entry);
    }

    public void setDuration(long duration) {
        durationMs = duration;
    }

}
