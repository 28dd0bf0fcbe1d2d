/*
 * Reads the device's current connection from ConnectivityManager's active network and turns it
 * into yes/no checks, a numeric type and a display name. The checks and the name for non-Wi-Fi
 * types share activeInfo, while a Wi-Fi name comes from WifiManager's current connection instead.
 */
package bark.cleaner.n2.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {
    /**
     * Returns null both when the connectivity service is unavailable and when there is no active
     * network, so every caller checks only for null.
     */
    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        // A Wi-Fi network that is active but not yet connected counts as false, as does any
        // connected network of another type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The ConnectivityManager type of a connection (1 = Wi-Fi), or -1 without one. */
    public static int getNetWorkType(NetworkInfo info) {
        // A disconnected network gives -1 just like no network at all, while a connected mobile
        // network gives 0.
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    /** The Wi-Fi name for Wi-Fi, else the type's own name. */
    public static String getNetWorkTypeName(Context context, int type) {
        if (type == ConnectivityManager.TYPE_WIFI) {
            // WifiManager is taken from the application context so the lookup is not tied to the
            // caller's Activity.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifi = wm == null ? null : wm.getConnectionInfo();
            if (wifi != null && wifi.getSSID() != null) {
                // The platform reports the SSID wrapped in double quotes, so a network shown as
                // "Home" with quotes comes back as Home.
                return wifi.getSSID().replace("\"", "");
            }
            return "Wi-Fi";
        }
        NetworkInfo info = activeInfo(context);
        // Uses the live network's own type name only when its type matches the one asked for,
        // otherwise the name kept in NetworkTypeMap.
        return info != null && info.getType() == type ? info.getTypeName() : String.valueOf(NetworkTypeMap.typeNames.get(type));
    }
}
