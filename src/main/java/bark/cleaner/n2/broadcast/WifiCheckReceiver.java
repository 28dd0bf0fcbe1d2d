package bark.cleaner.n2.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import bark.cleaner.manager.NotificationHelper;
import bark.cleaner.manager.SecurityScanManager;
import bark.cleaner.n2.util.NetworkUtils;
import bark.cleaner.report.Logger;

/**
 * Logs the Wi-Fi BSSID when a connectivity broadcast reports a connected network, and offers the
 * wifi check for a network not checked before.
 */
public class WifiCheckReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The type comes from the currently active network, not from the NetworkInfo carried by
        // the broadcast.
        int type = NetworkUtils.getNetWorkType(((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            // 获得NetworkInfo 对象
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // The BSSID is logged and checked only when this state is CONNECTED and NetworkUtils
            // reports type 1.
            if (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED && info.isConnected()){
                if (type == 1) {
                    WifiInfo wifi = wifiManager.getConnectionInfo();
                    Logger.d("wifi", "bssid: " + wifi.getBSSID());
                    // a network that has not had the wifi check yet is offered it
                    if (!SecurityScanManager.getInstance().isCheckedWifi(wifi.getBSSID())) {
                        NotificationHelper.getInstance().sendWifiSecurityCheckNotification(wifi.getSSID());
                    }
                }
            }
        }
    }
}
