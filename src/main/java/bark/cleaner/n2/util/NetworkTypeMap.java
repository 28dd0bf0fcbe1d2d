package bark.cleaner.n2.util;

import android.net.ConnectivityManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Display names of the connection types that have a fixed name.
 */
public class NetworkTypeMap {
    public static final Map<Integer, String> typeNames = new HashMap<Integer, String>();

    static {
        typeNames.put(ConnectivityManager.TYPE_MOBILE, "Mobile");
        typeNames.put(ConnectivityManager.TYPE_ETHERNET, "Ethernet");
        typeNames.put(ConnectivityManager.TYPE_BLUETOOTH, "Bluetooth");
    }
}
