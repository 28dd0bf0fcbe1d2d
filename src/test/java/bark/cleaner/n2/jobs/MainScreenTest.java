/*
 * Starts the main screen with a fixed memory reading and checks three things: the boost page's
 * used-memory percentage, the launcher-shortcut broadcasts sent on first start, and that a
 * "jump_target" extra picks the pager page. Jobs supplies the memory figures, polls until a view
 * updates, and gives the application whose sent broadcasts are read.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.MainActivity;
import bark.cleaner.n2.activity.ShortcutActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void boostPageShowsTheMemoryInUse() throws Exception {
        // The percentage check below expects 75, which is (4096 − 1024) / 4096: the second figure
        // is read as the free part of the first.
        Jobs.memory(4096L << 20, 1024L << 20);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no jump target in the intent, the pager opens on page 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        // 3 GB of 4 GB in use
        TextView percent = (TextView) main.findViewById(R.id.tv_memory_percent);
        // The percentage text is filled in later, not during setup, so the test polls until it
        // shows 75 instead of reading it once.
        Jobs.waitFor(() -> percent.getText().toString().contains("75"));

        // the two shortcuts were asked for once
        List<Intent> sent = shadowOf(Jobs.app()).getBroadcastIntents();
        // Only the first INSTALL_SHORTCUT intent has its target checked against ShortcutActivity;
        // the second is only counted.
        int shortcuts = 0;
        for (Intent intent : sent) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                shortcuts++;
                if (shortcuts == 1) {
                    Intent target = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                    assertEquals(ShortcutActivity.class.getName(), target.getComponent().getClassName());
                }
            }
        }
        // Exactly two, so a start that asked for the shortcuts twice would fail here.
        assertEquals(2, shortcuts);

        // a feature screen sends the user back to the security page
        Intent back = new Intent(Jobs.app(), MainActivity.class).putExtra("jump_target", 2);
        MainActivity security = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals(2, ((ViewPager) security.findViewById(R.id.main_pager)).getCurrentItem());
        assertEquals(2, security.getCurrentPage());
    }
}
