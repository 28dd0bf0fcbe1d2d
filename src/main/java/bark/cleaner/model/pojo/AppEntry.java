/*
 * Serializable holder for one app's package name with its download and upload speeds and a
 * selection flag.
 */
package bark.cleaner.model.pojo;

import java.io.Serializable;

public class AppEntry implements Serializable
{
    public String packageName;
    public long downSpeed;
    public long upSpeed;
    public boolean selected;

    public AppEntry(String packageName, long downSpeed, long upSpeed) {
        super();
        this.packageName = packageName;
        this.downSpeed = downSpeed;
        this.upSpeed = upSpeed;
        this.selected= false;
    }

    /**
     * Copies all four fields, including selected, whereas the other constructor always starts
     * selected at false.
     */
    public AppEntry(AppEntry other) {
        this.packageName = other.packageName;
        this.downSpeed = other.downSpeed;
        this.upSpeed = other.upSpeed;
        this.selected = other.selected;
    }

}
