/*
 * With no risky app installed, a full scan (scan_type 4) must end by starting
 * SecurityResultAdActivity rather than the problem list. It must also store the scan time under
 * last_security_scan as today. The scan sound is muted first.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.activity.SecurityResultAdActivity;
import bark.cleaner.n2.activity.SecurityScanActivity;
import bark.cleaner.n2.util.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class SecuritySafeScanTest {
    @Test
    public void aScanWithNoThreatEndsOnTheSafeScreen() throws Exception {
        Jobs.muteScanSound();
        Intent scan = new Intent(Jobs.app(), SecurityScanActivity.class).putExtra("scan_type", 4);
        SecurityScanActivity scanning = Robolectric.buildActivity(SecurityScanActivity.class, scan).setup().get();
        Intent started = Jobs.nextStarted(scanning);
        assertEquals(SecurityResultAdActivity.class.getName(), started.getComponent().getClassName());
        // The stored value is a millisecond time; with nothing stored, the default of 0 would fail
        // the check.
        assertTrue(DateUtil.isToday(Prefs.getLong("last_security_scan", 0)));
    }
}
