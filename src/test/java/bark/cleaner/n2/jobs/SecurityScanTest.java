/*
 * Checks the virus scan end to end. Two apps with APK files are installed, a full scan flags only
 * the listed one, and ignoring it clears the unhandled problems and opens the safe screen. The
 * test also checks the sound toggle's pref and that the intro media player is released when the
 * scan screen is destroyed. installWithApk is shared with the other scan tests in this package.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import bark.cleaner.manager.Prefs;
import bark.cleaner.manager.SecurityScanManager;
import bark.cleaner.model.pojo.SecurityProblemInfo;
import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.SecurityResultAdActivity;
import bark.cleaner.n2.activity.SecurityScanActivity;
import bark.cleaner.n2.activity.SecurityScanResultActivity;
import bark.cleaner.n2.model.dao.SecurityProblemDao;

@RunWith(RobolectricTestRunner.class)
public class SecurityScanTest {
    /** An installed app whose APK is a real file, as the scan engine reads it. */
    static void installWithApk(String packageName) throws Exception {
        // Each APK is a file in the cache directory holding its package name's UTF-8 bytes, so no
        // two of these files have the same content.
        File apk = new File(Jobs.app().getCacheDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(packageName.getBytes("UTF-8"));
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // publicSourceDir points at that file, so the scan engine has a real file to open.
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(Jobs.app().getPackageManager()).installPackage(info);
        // The package-added broadcast is what lets the app notice the install.
        Jobs.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    @Test
    public void virusScanReportsTheListedAppAndIgnoringItLeavesTheDeviceSafe() throws Exception {
        Jobs.muteScanSound();
        installWithApk("com.scan.test.malware");
        installWithApk("com.example.notes");
        // Three packages: the two just installed and one that was there before.
        Jobs.waitFor(() -> SecurityScanManager.getInstance().getPackageListToScan(true).size() == 3);

        Intent scan = new Intent(Jobs.app(), SecurityScanActivity.class).putExtra("scan_type", 4);
        SecurityScanActivity scanning = Robolectric.buildActivity(SecurityScanActivity.class, scan).setup().get();
        // the speaker turns the scan's sound on and off again
        Jobs.tap(scanning.findViewById(R.id.layout_audio));
        assertTrue(Prefs.getBoolean("audio_virus", false));
        Jobs.tap(scanning.findViewById(R.id.layout_audio));
        assertFalse(Prefs.getBoolean("audio_virus", true));
        Intent result = Jobs.nextStarted(scanning);
        assertEquals(SecurityScanResultActivity.class.getName(), result.getComponent().getClassName());

        SecurityScanResultActivity risky = Robolectric.buildActivity(SecurityScanResultActivity.class, result).setup().get();
        ListView rows = (ListView) risky.findViewById(R.id.lv_problems);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("com.scan.test.malware", ((SecurityProblemInfo) rows.getAdapter().getItem(0)).packageName);
        // The problem is stored in the background, so the test waits for it.
        Jobs.waitFor(() -> SecurityProblemDao.getUnHandleProblem().size() == 1);

        // Row 0 has no child view until the list is laid out.
        Jobs.layout(rows.getRootView());
        Jobs.tap(rows.getChildAt(0).findViewById(R.id.btn_ignore));
        // Ignoring the only problem leaves none, so the safe screen opens and the result screen
        // finishes.
        assertEquals(SecurityResultAdActivity.class.getName(), Jobs.nextStarted(risky).getComponent().getClassName());
        Jobs.waitFor(() -> SecurityProblemDao.getUnHandleProblem().isEmpty());
        assertTrue(risky.isFinishing());

        // a scan screen destroyed without its back key (as on rotation) lets its sound go
        ActivityController<SecurityScanActivity> dropped = Robolectric.buildActivity(SecurityScanActivity.class, scan).setup();
        dropped.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(dropped.get().mpintro).getState());
    }
}
