/*
 * Turns connectivity-change broadcasts into NetworkState events on the default EventBus. Every
 * broadcast first reads the active network's type and the current Wi-Fi SSID. Only a
 * CONNECTIVITY_ACTION broadcast posts an event, and the event is chosen from the detailed state of
 * the network info carried in the intent. Subscribers match on the state string, spelled exactly
 * as in the constructors below.
 */
package bark.cleaner.n2.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import bark.cleaner.n2.activity.NetworkStatusActivity;
import bark.cleaner.n2.model.event.NetworkState;
import bark.cleaner.n2.util.NetworkUtils;
import de.greenrobot.event.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {


    public NetworkChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        int netWorkType = 0;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Type and SSID are looked up before the action check, so they reflect the moment the
        // broadcast is handled. Only the connected event uses them.
        netWorkType = NetworkUtils.getNetWorkType(networkInfo);

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = NetworkStatusActivity.extractSSIDString(wifiInfo.getSSID());

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // The state comes from the network info in the intent, not from getActiveNetworkInfo
            // above, so it belongs to the network the broadcast reports.
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            NetworkInfo.DetailedState state = info.getDetailedState();
            switch (state) {

                case CONNECTING: {
                    NetworkState networkState = new NetworkState("connecting", null,0,null);
                    EventBus.getDefault().post(networkState);
                    break;
                }

                case CONNECTED: {

                    NetworkState networkState = new NetworkState("connected",ssid,netWorkType,info);
                    EventBus.getDefault().post(networkState);
                    break;
                }

                case SCANNING: {
                    NetworkState networkState = new NetworkState("scaning", null,0,null);
                    EventBus.getDefault().post(networkState);
                    break;
                }

                // No event is posted while an address is being obtained, so subscribers keep the
                // previous state until another state arrives.
                case OBTAINING_IPADDR: {

                    break;
                }

                // Every other state, such as disconnected or failed, collapses into one "default"
                // event with no SSID or type.
                default: {
                    NetworkState networkState = new NetworkState("default", null,0,null);
                    EventBus.getDefault().post(networkState);
                }
            }
        }
    }


}
