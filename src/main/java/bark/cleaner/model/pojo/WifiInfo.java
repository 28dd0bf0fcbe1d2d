/*
 * ActiveAndroid model mapped to table checked_wifi, where both string columns are declared not
 * null.
 */
package bark.cleaner.model.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 已检测的Wifi信息，包括bssid，ssid
 */
@Table(name = "checked_wifi")
public class WifiInfo extends Model {
    @Column(name = "bssid", notNull = true)
    public String bssid;
    @Column(name = "ssid", notNull = true)
    public String ssid;
}
