package bark.cleaner.model.pojo;

import java.io.Serializable;

public class AppEntry implements Serializable
{
    public String packageName;
    public long size;
    public long lastUsed;
    public boolean selected;

    /**
     * New entries always start unselected.
     */
    public AppEntry(String packageName, long size, long lastUsed) {
        super();
        this.packageName = packageName;
        this.size = size;
        this.lastUsed = lastUsed;
        this.selected= false;
    }

    /**
     * Copies every field, including the selected flag, so changing the copy later leaves the
     * original untouched.
     */
    public AppEntry(AppEntry other) {
        this.packageName = other.packageName;
        this.size = other.size;
        this.lastUsed = other.lastUsed;
        this.selected = other.selected;
    }

}
