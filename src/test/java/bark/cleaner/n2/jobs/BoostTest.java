package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.BoostResultActivity;
import bark.cleaner.n2.activity.MainActivity;
import bark.cleaner.n2.util.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class BoostTest {
    @Test
    public void boostStopsTheListedAppsAndShowsTheMemoryFreed() throws Exception {
        // Maps: a process name that ends in "ps", as the ps command itself does
        Jobs.install("com.google.android.apps.maps", "Maps");
        Jobs.memory(4096L << 20, 1024L << 20);
        Jobs.process("u0_a7", 4321, 3, 81920, "com.google.android.apps.maps");
        // the boost page's wave (its stub over the cards) starts the boost with the running apps
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Jobs.tap(main.findViewById(R.id.layout_wave_stub));
        Intent intent = Jobs.nextStarted(main);

        final BoostResultActivity activity = Robolectric.buildActivity(BoostResultActivity.class, intent).setup().get();
        final TextView freed = (TextView) activity.findViewById(R.id.clean_text);
        Jobs.waitFor(() -> freed.getText().toString().contains("%"));

        // 80 MB of 4 GB freed: the count-down is at 0 and the result shows 1 %
        assertTrue(DateUtil.isToday(Prefs.getLong("last_boost_time", 0)));
        assertEquals("0", ((TextView) activity.findViewById(R.id.tv_memory_capacity)).getText().toString());
        assertTrue(freed.getText().toString(), freed.getText().toString().contains("1%"));
        ActivityManager am = (ActivityManager) Jobs.app().getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.google.android.apps.maps", shadowOf(am).getBackgroundPackage());
        assertTrue(Prefs.processCache.containsKey("com.google.android.apps.maps"));
    }

    @Test
    public void noMemoryFigureAndNothingToStopStillGiveAResult() throws Exception {
        Jobs.memory(0, 0);
        Prefs.setLong("last_boost_time", 0L); // not boosted within the half hour: the page scans
        Robolectric.buildActivity(BoostResultActivity.class).setup();
        Jobs.waitFor(() -> DateUtil.isToday(Prefs.getLong("last_boost_time", 0)));
        Prefs.setLong("last_boost_time", 0L); // the other boost test starts unboosted
    }
}
