/*
 * Holder for one named traffic source's received and transmitted byte counts.
 */
package bark.cleaner.model.pojo;

public class TrafficEntry {
    public String name;
    public long rxBytes;
    public long txBytes;

    public TrafficEntry(String name, long rxBytes, long txBytes) {
        super();
        this.name = name;
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
    }

}
