/*
 * Installs an app with a real APK file, waits for the notification posted for the new app (id
 * 2048), and follows that notification's saved intent into the scan screen. The scan must then end
 * on the problem list, with that app as its one row. The scan sound is muted first.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bark.cleaner.model.pojo.SecurityProblemInfo;
import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.SecurityScanActivity;
import bark.cleaner.n2.activity.SecurityScanResultActivity;

@RunWith(RobolectricTestRunner.class)
public class NewAppScanTest {
    @Test
    public void aNewlyInstalledAppIsOfferedItsOwnScanWhichFindsItRisky() throws Exception {
        Jobs.muteScanSound();
        SecurityScanTest.installWithApk("com.scan.test.malware");
        NotificationManager notifications = (NotificationManager) Jobs.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification follows the package-added broadcast after a delay, so the test polls
        // for it.
        Jobs.waitFor(() -> shadowOf(notifications).getNotification(2048) != null);
        Intent scan = shadowOf(shadowOf(notifications).getNotification(2048).contentIntent).getSavedIntent();
        // The notification asks for scan_type 16; the other scan tests start a scan with 4.
        assertEquals(16, scan.getIntExtra("scan_type", 0));

        SecurityScanActivity scanning = Robolectric.buildActivity(SecurityScanActivity.class, scan).setup().get();
        // The scan screen starts the result screen by itself once the scan is done; nextStarted
        // gives that intent.
        Intent started = Jobs.nextStarted(scanning);
        assertEquals(SecurityScanResultActivity.class.getName(), started.getComponent().getClassName());
        SecurityScanResultActivity risky = Robolectric.buildActivity(SecurityScanResultActivity.class, started).setup().get();
        ListView rows = (ListView) risky.findViewById(R.id.lv_problems);
        // One row: only the newly installed app is reported.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("com.scan.test.malware", ((SecurityProblemInfo) rows.getAdapter().getItem(0)).packageName);
    }
}
