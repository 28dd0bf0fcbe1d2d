/*
 * Puts four kinds of junk on shared storage, waits for the start-up pre-scan cache, and runs the
 * junk clean screen with the .apk section unticked. The three other files must be deleted, the
 * .apk must stay, and the result activity must get their summed size. A second screen then scans
 * again, and its .apk section box goes from ticked to unticked on a tap. The file helper is also
 * used by the pre-scan test.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.garbage.api.JunkScanManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.JunkCleanActivity;
import bark.cleaner.n2.activity.JunkCleanResultActivity;
import bark.cleaner.n2.view.TriCheckBox;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {
    /**
     * Writes size zero bytes under external storage, creating parent folders first, so the file's
     * length is exactly size; an existing file is overwritten.
     */
    static File file(String path, int size) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    @Test
    public void cleanDeletesTheTickedJunkAndTheResultGetsItsSize() throws Exception {
        Jobs.install("com.example.game", "Game");
        // These are an app cache, a folder of a package that is not installed, a downloaded .apk
        // and a log, at 3000, 1500, 2000 and 500 bytes.
        File cache = file("Android/data/com.example.game/cache/img.bin", 3000);
        File leftover = file("Android/data/com.example.gone/files/save.dat", 1500);
        File apk = file("Download/old.apk", 2000);
        File log = file("logs/run.log", 500);

        // the start-up pre-scan finds them first; the screen then shows its result
        Jobs.waitFor(() -> JunkScanManager.getInstance(Jobs.app()).hasValidCache());
        JunkCleanActivity activity = Robolectric.buildActivity(JunkCleanActivity.class).setup().get();
        // The action button is expected to become enabled once the scan result is on screen.
        Jobs.waitFor(() -> activity.findViewById(R.id.btn_action).isEnabled());

        // untick the .apk section from its header (the list's first row), then clean
        ListView apkList = (ListView) activity.findViewById(R.id.lv_apk_junk);
        // The section header row exists as a child only after the window is laid out.
        Jobs.layout(apkList.getRootView());
        Jobs.tap(apkList.getChildAt(0).findViewById(R.id.check_junk_section));
        Jobs.tap(activity.findViewById(R.id.btn_action));
        Intent started = Jobs.nextStarted(activity);

        assertFalse(cache.exists());
        assertFalse(leftover.exists());
        assertFalse(log.exists());
        assertTrue("the unticked .apk stays", apk.exists());
        assertEquals(JunkCleanResultActivity.class.getName(), started.getComponent().getClassName());
        // Only the deleted files count: 3000 + 1500 + 500 = 5000, with the 2000-byte .apk left
        // out.
        assertEquals(3000L + 1500 + 500, started.getLongExtra("intent_data", 0));

        // the clean dropped the cache, so the screen opened again scans afresh: the .apk row is
        // ticked, its section box shows it, and a tap on the box unticks the section
        JunkCleanActivity again = Robolectric.buildActivity(JunkCleanActivity.class).setup().get();
        Jobs.waitFor(() -> again.findViewById(R.id.btn_action).isEnabled());
        ListView apks = (ListView) again.findViewById(R.id.lv_apk_junk);
        Jobs.layout(apks.getRootView());
        TriCheckBox box = (TriCheckBox) apks.getChildAt(0).findViewById(R.id.check_junk_section);
        // As this test uses them, status 1 is the ticked section and 3 the unticked one after the
        // tap.
        assertEquals(1, box.getCheckStatus());
        Jobs.tap(box);
        assertEquals(3, box.getCheckStatus());
    }
}
