/*
 * Drives the battery screens end to end under Robolectric. One installed app is the only process
 * the shadowed ActivityManager reports, and it must appear in the live drain list, open a detail
 * page whose power figure ends in mAh, and head the battery rank. The steps share that installed
 * package and process list, and the rank screen is built only after the live screen and the detail
 * page have run.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.AppDetailActivity;
import bark.cleaner.n2.activity.BatteryInstantActivity;
import bark.cleaner.n2.activity.BatteryRankActivity;

@RunWith(RobolectricTestRunner.class)
public class BatteryUseTest {
    @Test
    public void liveDrainAndTheRankListTheAppThatUsesTheCpu() throws Exception {
        // The label given here is the text that the drain row and the rank row must show.
        Jobs.install("com.example.game", "Game");
        // the game runs as this test's own process, so its CPU time grows
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(
                "com.example.game", (int) ProcessHandle.current().pid(), new String[]{"com.example.game"});
        // Setting the shadow's process list makes this the only running process that the screens
        // can query.
        ActivityManager am = (ActivityManager) Jobs.app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(game));

        BatteryInstantActivity live = Robolectric.buildActivity(BatteryInstantActivity.class).setup().get();
        ListView drain = (ListView) live.findViewById(R.id.battery_power_list);
        // The drain list fills off the main thread, so waitFor steps the main looper until exactly
        // one row is present.
        Jobs.waitFor(() -> drain.getAdapter().getCount() == 1);
        TextView name = (TextView) drain.getAdapter().getView(0, null, drain).findViewById(R.id.id_battery_usage_title);
        assertEquals("Game", name.getText().toString());
        // Clicking the row's item layout is expected to start AppDetailActivity with a detail_type
        // of 1.
        drain.getAdapter().getView(0, null, drain).findViewById(R.id.layout_battery_instant_item).performClick();
        Intent detail = shadowOf(live).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("detail_type", 0));
        AppDetailActivity app = Robolectric.buildActivity(AppDetailActivity.class, detail).setup().get();
        TextView power = (TextView) app.findViewById(R.id.tv_power);
        // The power figure is filled in later, so the test waits for the mAh suffix rather than a
        // fixed value.
        Jobs.waitFor(() -> power.getText().toString().endsWith("mAh"));

        BatteryRankActivity rank = Robolectric.buildActivity(BatteryRankActivity.class).setup().get();
        ListView rows = (ListView) rank.findViewById(R.id.lv_battery_rank);
        // This is checked without waiting, so the rank list must already hold its one row when
        // setup returns.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Game", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_app_name)).getText().toString());
    }
}
