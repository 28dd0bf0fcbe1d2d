/*
 * Checks the boost result screen when the last boost was ten minutes ago. The screen must show its
 * result title, stop no app, and leave the stored boost time unchanged. Memory figures on the
 * shadowed ActivityManager and the last boost time in Prefs are set before the activity is built,
 * and the listed app arrives in the intent_data extra.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import bark.cleaner.manager.Prefs;
import bark.cleaner.model.pojo.ScanItem;
import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.BoostResultActivity;

@RunWith(RobolectricTestRunner.class)
public class BoostOptimisedTest {
    @Test
    public void boostedUnderHalfAnHourAgoShowsTheResultWithoutStoppingApps() throws Exception {
        // This gives 4096 MB total and 1024 MB available, because a shift by 20 turns megabytes
        // into bytes.
        Jobs.memory(4096L << 20, 1024L << 20);
        // Ten minutes back falls inside the half hour that the test name refers to.
        long boostedAt = System.currentTimeMillis() - 10 * 60 * 1000L;
        Prefs.setLong("last_boost_time", boostedAt);
        ScanItem game = new ScanItem();
        game.name = "com.example.game";
        ArrayList<ScanItem> items = new ArrayList<ScanItem>();
        items.add(game);
        // The item names a package that a boost could stop, so the null check below has something
        // to miss.
        Intent intent = new Intent(Jobs.app(), BoostResultActivity.class).putExtra("intent_data", items);

        BoostResultActivity activity = Robolectric.buildActivity(BoostResultActivity.class, intent).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.tv_title);
        Jobs.waitFor(() -> Jobs.app().getString(R.string.boost_result_title).equals(title.getText().toString()));

        ActivityManager am = (ActivityManager) Jobs.app().getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow records a package only when background processes are killed, so null means
        // nothing was stopped.
        assertNull(shadowOf(am).getBackgroundPackage());
        assertEquals(boostedAt, Prefs.getLong("last_boost_time", 0));
    }
}
