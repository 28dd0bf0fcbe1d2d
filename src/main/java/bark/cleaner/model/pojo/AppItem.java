/*
 * Plain holder for one installed app's path, uid, name, icon, cache size and version code.
 */
package bark.cleaner.model.pojo;

import android.graphics.drawable.Drawable;

public class AppItem {
    public String path;
    public int uid;
    public String appName;
    public Drawable icon;
    public long cacheSize;
    public int versionCode;
}
