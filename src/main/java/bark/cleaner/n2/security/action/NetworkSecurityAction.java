/*
 * Runs one network safety check, chosen by its ScanActionType, and reports progress through the
 * ScanAction response calls. run goes through start, update and finish, computing the secure flag
 * before finishing. getResponseResult maps the action type and current state to a start or finish
 * message. After an encryption check, run records the current network's BSSID and SSID in WifiDao
 * on a background task.
 */
package bark.cleaner.n2.security.action;

import bark.cleaner.model.pojo.ScanResult2;
import android.content.Context;

import bark.cleaner.n2.R;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.model.dao.WifiDao;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.util.ResourceUtils;
import bark.cleaner.n2.util.WifiHelper;

public class NetworkSecurityAction extends ScanAction {
    private Context appContext = ApplicationEx.getInstance().getApplicationContext();
    private WifiHelper wifiHelper;
    /**
     * Starts true, so a type that run does not handle leaves the network counted as secure.
     */
    private boolean secure = true;

    public NetworkSecurityAction(ScanActionType actionType, ScanActionListener listener) {
        super(listener);
        this.actionType = actionType;
        wifiHelper = new WifiHelper(appContext);
        // The cast truncates before the multiply. random*2+1 lies in [1, 3), so the cast gives 1
        // or 2 and minDuration is 1000 or 2000 ms.
        minDuration = (long) ((Math.random() * 2) + 1) * 1000;
    }

    @Override
    public void run() {
        responseStart();
        responseUpdated();

        switch (actionType) {
            case ACTION_WIFI_ENCRYPT:
                int encryptType = wifiHelper.getEncryptionType();
                // Encryption types 0 and -1 both count as insecure, and any other value counts as
                // secure.
                secure = encryptType != 0
                        && encryptType != -1;
                break;
            case ACTION_DNS_SAFE:
                secure = wifiHelper.checkDns();
                break;
            case ACTION_ARP_SAFE:
                // The ARP and HTTPS-hook checks return true when they detect a problem, so their
                // results are negated. The DNS check above returns safety directly.
                secure = !wifiHelper.checkArp();
                break;
            case ACTION_SSL_SAFE:
                secure = !wifiHelper.checkHttpsHook();
                break;
            default:
                break;
        }
        responseFinish();
        if (ScanActionType.ACTION_WIFI_ENCRYPT == actionType) {

            // Saving the checked network runs on another thread after finishing, so it does not
            // delay the scan's completion.
            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {

                    // The background task builds its own helper on the application instance
                    // instead of using wifiHelper.
                    WifiHelper helper = new WifiHelper(ApplicationEx.getInstance());
                    WifiDao.addCheckedWifiInfo(helper.getBSSID(), helper.getSSID());
                }
            });
        }
    }

    @Override
    protected ScanResult2 getResponseResult() {
        ScanResult2 result = new ScanResult2();
        switch (actionType) {
            case ACTION_WIFI_ENCRYPT:
                // States 1 and 2 both show the start text and states 3 and 4 show the finish text.
                // Any other state leaves message unset. The other action types below follow the
                // same pattern.
                if (1 == state) {
                    result.message = ResourceUtils.getString(R.string.wifi_encrypt_scan_start);
                } else if (2 == state) {
                    result.message = ResourceUtils.getString(R.string.wifi_encrypt_scan_start);
                } else if (3 == state
                        || 4 == state) {
                    result.message = ResourceUtils.getString(R.string.wifi_encrypt_scan_finish);
                }
                break;
            case ACTION_DNS_SAFE:
                if (1 == state) {
                    result.message = ResourceUtils.getString(R.string.dns_safe_scan_start);
                } else if (2 == state) {
                    result.message = ResourceUtils.getString(R.string.dns_safe_scan_start);
                } else if (3 == state
                        || 4 == state) {
                    result.message = ResourceUtils.getString(R.string.dns_safe_scan_finish);
                }
                break;
            case ACTION_ARP_SAFE:
                if (1 == state) {
                    result.message = ResourceUtils.getString(R.string.arp_attack_scan_start);
                } else if (2 == state) {
                    result.message = ResourceUtils.getString(R.string.arp_attack_scan_start);
                } else if (3 == state
                        || 4 == state) {
                    result.message = ResourceUtils.getString(R.string.arp_attack_scan_finish);
                }
                break;
            case ACTION_SSL_SAFE:
                if (1 == state) {
                    result.message = ResourceUtils.getString(R.string.ssl_safe_scan_start);
                } else if (2 == state) {
                    result.message = ResourceUtils.getString(R.string.ssl_safe_scan_start);
                } else if (3 == state
                        || 4 == state) {
                    result.message = ResourceUtils.getString(R.string.ssl_safe_scan_finish);
                }
                break;
        }

        return result;
    }
}
