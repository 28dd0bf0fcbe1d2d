/*
 * Installs one app with no threat, runs the shortcut scan screen and checks that only the safe
 * result panel appears and the screen then finishes on its own.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bark.cleaner.manager.SecurityScanManager;
import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.ShortcutSecurityActivity;

@RunWith(RobolectricTestRunner.class)
public class ShortcutSafeScanTest {
    @Test
    public void oneTapScanWithNoThreatShowsTheSafePanelAndCloses() throws Exception {
        SecurityScanTest.installWithApk("com.example.notes");
        // Waiting until two packages are listed for scanning ensures the new app is included
        // before the scan screen starts.
        Jobs.waitFor(() -> SecurityScanManager.getInstance().getPackageListToScan(true).size() == 2);
        ShortcutSecurityActivity scan = Robolectric.buildActivity(ShortcutSecurityActivity.class,
                ShortcutScanTest.shortcut(ShortcutSecurityActivity.class)).setup().get();
        View safe = scan.findViewById(R.id.layout_result_safe);
        Jobs.waitFor(() -> safe.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, scan.findViewById(R.id.layout_result_danger).getVisibility());
        // with no ad shown the screen closes by itself
        Jobs.waitFor(scan::isFinishing);
    }
}
