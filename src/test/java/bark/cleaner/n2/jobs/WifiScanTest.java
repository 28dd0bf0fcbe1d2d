/*
 * Walks through the wifi check offer, with a connected wifi network faked in the connectivity and
 * wifi shadows. A connectivity broadcast posts notification 8, whose intent opens the scan with
 * scan_type 1. Running that scan leads to the ad result screen, stores today's scan time and marks
 * the BSSID as checked. Afterwards the checked BSSID gets no new offer, while two new BSSIDs get
 * one offer each, making the stored daily count 3.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

import bark.cleaner.manager.Prefs;
import bark.cleaner.manager.SecurityScanManager;
import bark.cleaner.n2.activity.SecurityResultAdActivity;
import bark.cleaner.n2.activity.SecurityScanActivity;
import bark.cleaner.n2.util.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class WifiScanTest {
    @Test
    public void aNewNetworkIsOfferedTheWifiCheckWhichEndsSafeAndRemembersIt() throws Exception {
        Jobs.muteScanSound();
        ConnectivityManager connectivity = (ConnectivityManager) Jobs.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) Jobs.app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setBSSID("02:00:00:00:00:01");
        shadowOf(home).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(home);
        ScanResult seen = new ScanResult();
        seen.BSSID = "02:00:00:00:00:01";
        seen.capabilities = "[WPA2-PSK-CCMP][ESS]";
        // The scan list holds only the first BSSID; the BSSIDs used later have no matching scan
        // result.
        shadowOf(wifi).setScanResults(Collections.singletonList(seen));

        // joining a network not checked before offers the check
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // The same intent is resent for every later join; only the shadow's connection info
        // changes between broadcasts.
        Intent joined = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connected);
        Jobs.app().sendBroadcast(joined);
        Jobs.idle();
        NotificationManager notifications = (NotificationManager) Jobs.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's PendingIntent keeps the intent it wraps, and that intent builds the
        // scan screen just as a tap would.
        Intent scan = shadowOf(shadowOf(notifications).getNotification(8).contentIntent).getSavedIntent();
        assertEquals(1, scan.getIntExtra("scan_type", 0));

        // the HTTPS check cannot reach its public sites here, which the code counts as no hook
        SecurityScanActivity scanning = Robolectric.buildActivity(SecurityScanActivity.class, scan).setup().get();
        Intent started = Jobs.nextStarted(scanning);
        assertEquals(SecurityResultAdActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(DateUtil.isToday(Prefs.getLong("last_wifi_scan", 0)));
        // Polled rather than asserted, since the checked BSSID may be stored after the result
        // screen starts.
        Jobs.waitFor(() -> SecurityScanManager.getInstance().isCheckedWifi("02:00:00:00:00:01"));

        // the checked network is not offered again
        notifications.cancelAll();
        Jobs.app().sendBroadcast(joined);
        Jobs.idle();
        assertNull(shadowOf(notifications).getNotification(8));

        // a second and a third new network of the day are each offered once
        for (String bssid : new String[]{"02:00:00:00:00:02", "02:00:00:00:00:03"}) {
            shadowOf(home).setBSSID(bssid);
            Jobs.app().sendBroadcast(joined);
            Jobs.idle();
            assertNotNull(shadowOf(notifications).getNotification(8));
            notifications.cancelAll();
        }
        // Three offers: the first network plus the two in the loop, while the repeat of the
        // checked network added none.
        assertEquals(3, Prefs.getInt("notification_wifi_check_count", 0));
    }
}
