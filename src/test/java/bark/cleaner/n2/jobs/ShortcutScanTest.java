/*
 * Checks the one-tap security scan started from its shortcut. With a test malware package
 * installed, the screen hides the scanning and safe panels and shows the danger panel listing that
 * package. Its view button then opens the scan result screen, carrying the findings, and closes
 * itself. The shortcut helper here is also used by the other shortcut tests.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import bark.cleaner.manager.SecurityScanManager;
import bark.cleaner.model.pojo.ScanResult2;
import bark.cleaner.model.pojo.SecurityProblemInfo;
import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.SecurityScanResultActivity;
import bark.cleaner.n2.activity.ShortcutSecurityActivity;
import bark.cleaner.n2.util.ShortcutHelper;

@RunWith(RobolectricTestRunner.class)
public class ShortcutScanTest {
    /** The intent of the home-screen shortcut that ShortcutHelper asks the launcher for. */
    static Intent shortcut(Class<?> target) {
        // ShortcutHelper sends its request as a broadcast. The last broadcast Robolectric recorded
        // is taken and the launch intent is read from EXTRA_SHORTCUT_INTENT, so no other broadcast
        // may be sent in between.
        ShortcutHelper.createShortcut("shortcut", target.getName(), R.drawable.ic_launcher, "shortcut");
        java.util.List<Intent> sent = shadowOf(Jobs.app()).getBroadcastIntents();
        return sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    @Test
    public void oneTapScanShowsTheRiskyAppAndOpensItsResult() throws Exception {
        SecurityScanTest.installWithApk("com.scan.test.malware");
        Jobs.waitFor(() -> SecurityScanManager.getInstance().getPackageListToScan(true).size() == 2);
        ShortcutSecurityActivity scan = Robolectric.buildActivity(ShortcutSecurityActivity.class, shortcut(ShortcutSecurityActivity.class)).setup().get();
        View danger = scan.findViewById(R.id.layout_result_danger);
        Jobs.waitFor(() -> danger.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, scan.findViewById(R.id.layout_scan).getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.layout_result_safe).getVisibility());
        assertEquals("com.scan.test.malware", ((GridView) scan.findViewById(R.id.grid_danger_apps)).getAdapter().getItem(0));

        Jobs.tap(scan.findViewById(R.id.tv_danger_view));
        Intent started = Jobs.nextStarted(scan);
        assertEquals(SecurityScanResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("shortcut", started.getStringExtra("parent_type"));
        // The results come as a serializable extra whose entries carry a payload of
        // SecurityProblemInfo items, so the first item of the first entry names the package found.
        ArrayList<ScanResult2> results = (ArrayList<ScanResult2>) started.getSerializableExtra("scan_result");
        assertEquals("com.scan.test.malware", ((java.util.List<SecurityProblemInfo>) results.get(0).payload).get(0).packageName);
        assertTrue(scan.isFinishing());
    }
}
