package bark.cleaner.model.pojo;

import java.io.Serializable;

/**
 * Items start enabled; count and timestamp start at zero.
 */
public class ScanItem implements Serializable {
    public String name;
    public long timestamp;
    public int count;
    public boolean enabled = true;
}
