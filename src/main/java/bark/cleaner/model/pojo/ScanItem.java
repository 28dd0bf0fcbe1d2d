package bark.cleaner.model.pojo;

import java.io.Serializable;

/**
 * Items start enabled; pid and memorySize start at zero.
 */
public class ScanItem implements Serializable {
    public String name;
    public long memorySize;
    public int pid;
    public boolean enabled = true;
}
