/*
 * Checks that a fresh pre-scan totals the junk found on storage: a 700-byte log and a 300-byte
 * .apk together give 1000.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bark.cleaner.manager.JunkPreScanManager;

@RunWith(RobolectricTestRunner.class)
public class JunkPreScanTest {
    @Test
    public void preScanTotalsTheJunkOnStorage() throws Exception {
        JunkCleanTest.file("logs/a.log", 700);
        JunkCleanTest.file("Download/b.apk", 300);
        // the start-up pre-scan ran before the files were there: this is the next one
        Jobs.waitFor(() -> {
            // The pre-scan is asked for again on every poll until it reports a size above zero.
            JunkPreScanManager.getInstance().tryPreScanJunk();
            return JunkPreScanManager.getInstance().getLastPreScanJunkSize() > 0;
        });
        assertEquals(1000L, JunkPreScanManager.getInstance().getLastPreScanJunkSize());
    }
}
