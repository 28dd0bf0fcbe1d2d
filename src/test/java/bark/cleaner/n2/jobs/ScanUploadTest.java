/*
 * Runs a full scan with the app pointed at a local AppServer, then lets the work service see a new
 * day. The test checks that the scanned apps are uploaded once, recorded in RiskAppHashDao and in
 * the prefs. A later daily alarm must send no second upload.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;
import bark.cleaner.manager.Prefs;
import bark.cleaner.manager.SecurityScanManager;
import bark.cleaner.n2.activity.SecurityScanActivity;
import bark.cleaner.n2.model.dao.RiskAppHashDao;
import bark.cleaner.n2.service.LionWorkService;
import bark.cleaner.n2.util.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class ScanUploadTest {
    @Test
    public void theDayChangeUploadsTheScannedAppsOnce() throws Exception {
        AppServer server = new AppServer(0).start();
        // server_base_url sends every request from the app to the local server.
        Prefs.setString("server_base_url", server.baseUrl());
        SecurityScanTest.installWithApk("com.example.notes");
        // Two packages: the notes app just installed and one that was there before.
        Jobs.waitFor(() -> SecurityScanManager.getInstance().getPackageListToScan(true).size() == 2);
        Jobs.muteScanSound();
        // scan_type 4 is the full scan, as in SecurityScanTest.
        Intent scan = new Intent(Jobs.app(), SecurityScanActivity.class).putExtra("scan_type", 4);
        SecurityScanActivity scanning = Robolectric.buildActivity(SecurityScanActivity.class, scan).setup().get();
        // A started result screen shows the scan has finished, so the scanned list exists before
        // the day changes.
        Jobs.waitFor(() -> shadowOf(scanning).getNextStartedActivity() != null);

        // the work service's day watch sees a new day
        Prefs.setInt("last_date_check", DateUtil.getTodayDayInYear() - 1);
        Robolectric.buildService(LionWorkService.class).create();
        Jobs.waitFor(() -> RiskAppHashDao.getRiskAppHashcodeUploadedList().contains("com.example.notes"));
        // day_of_virus_upload holds today's date string once the upload is done.
        assertEquals(DateUtil.getDateStringForToday(), Prefs.getString("day_of_virus_upload", ""));
        assertTrue(server.received("/upload").get(0).contains("com.example.notes"));

        // once a day: the daily alarm sends nothing more
        Intent alarm = new Intent("bark.cleaner.n2.action.alarm").setPackage(Jobs.app().getPackageName()).putExtra("alarm_type", 256);
        Jobs.app().sendBroadcast(alarm);
        Jobs.idle();
        Thread.sleep(500);
        assertEquals(1, server.received("/upload").size());
        server.stop();
    }
}
