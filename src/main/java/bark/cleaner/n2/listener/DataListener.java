/*
 * Callback through which a TrafficStats2 snapshot is handed to a listener.
 */
package bark.cleaner.n2.listener;

import bark.cleaner.model.pojo.TrafficStats2;

public interface DataListener {
    public void updateData(TrafficStats2 stats);
}
