/*
 * Two Robolectric tests of the battery-save screen. The first destroys the page mid-scan and
 * checks its advice text stops changing, then opens it with twelve apps, more than fit on screen,
 * and checks that stop still leads to BatterySaveResultActivity. The second unticks one of two
 * apps and checks that stop records today in last_battery_save, leaves only the unticked app in
 * BatterySaveManager.remainingApps, and stops the ticked one through ActivityManager. Both tests
 * use the static remainingApps list and the last_battery_save pref, so the first resets them
 * before it starts and resets the pref again when it ends.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import bark.cleaner.manager.BatterySaveManager;
import bark.cleaner.manager.Prefs;
import bark.cleaner.model.pojo.ScanItem;
import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.BatterySaveActivity;
import bark.cleaner.n2.activity.BatterySaveResultActivity;
import bark.cleaner.n2.util.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class BatterySaveTest {
    /**
     * Only name is set; the tests put package names in it.
     */
    private static ScanItem app(String name) {
        ScanItem item = new ScanItem();
        item.name = name;
        return item;
    }

    @Test
    public void leavingMidScanStopsItsDotsAndAListLongerThanTheScreenIsStoppedWhole() throws Exception {
        // nothing left over from another test: the page scans
        BatterySaveManager.remainingApps.clear();
        Prefs.setLong("last_battery_save", 0L);
        ActivityController<BatterySaveActivity> left = Robolectric.buildActivity(BatterySaveActivity.class).create();
        TextView advice = (TextView) left.get().findViewById(R.id.tv_advice);
        // Finished and destroyed while its scan is still running, which is the case under test.
        left.get().finish();
        left.destroy();
        Jobs.idle();
        Thread.sleep(500);
        Jobs.idle();
        // The text is read once things settle and again a second later; a dots animation still
        // ticking after destroy would change it in between.
        String shown = advice.getText().toString();
        Thread.sleep(1000);
        Jobs.idle();
        assertEquals(shown, advice.getText().toString());

        ArrayList<ScanItem> drainers = new ArrayList<ScanItem>();
        // Twelve apps give more rows than the screen shows, which the assertion after layout
        // confirms.
        for (int i = 0; i < 12; i++) {
            Jobs.install("com.example.app" + i, "App " + i);
            drainers.add(app("com.example.app" + i));
        }
        Intent start = new Intent(Jobs.app(), BatterySaveActivity.class).putExtra("app_list", drainers);
        BatterySaveActivity activity = Robolectric.buildActivity(BatterySaveActivity.class, start).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.battery_list);
        Jobs.waitFor(() -> list.getAdapter().getCount() == 12);
        Jobs.layout(activity.getWindow().getDecorView());
        // Some rows were never laid out on screen, so stop must act on the whole list, not only
        // the rows that have views.
        assertTrue(list.getLastVisiblePosition() < 11);
        activity.findViewById(R.id.stop_btn).performClick();
        assertEquals(BatterySaveResultActivity.class.getName(), Jobs.nextStarted(activity).getComponent().getClassName());
        Prefs.setLong("last_battery_save", 0L); // the other test starts unsaved
    }

    @Test
    public void batterySaveStopsTheTickedAppsAndKeepsTheUnticked() throws Exception {
        Jobs.install("com.example.game", "Game");
        Jobs.install("com.example.chat", "Chat");
        ArrayList<ScanItem> drainers = new ArrayList<ScanItem>();
        drainers.add(app("com.example.game"));
        drainers.add(app("com.example.chat"));
        Intent start = new Intent(Jobs.app(), BatterySaveActivity.class).putExtra("app_list", drainers);
        BatterySaveActivity activity = Robolectric.buildActivity(BatterySaveActivity.class, start).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.battery_list);
        Jobs.waitFor(() -> list.getAdapter().getCount() == 2);

        // untick the chat app, then stop
        for (int i = 0; i < 2; i++) {
            // getView with a null convertView builds a fresh row; its click is expected to untick
            // the item in the adapter's data, not only in this view.
            View row = list.getAdapter().getView(i, null, list);
            if ("Chat".equals(((TextView) row.findViewById(R.id.app_item_name)).getText().toString())) {
                row.findViewById(R.id.linear_layout_app_item).performClick();
            }
        }
        activity.findViewById(R.id.stop_btn).performClick();
        Intent result = Jobs.nextStarted(activity);

        assertEquals(BatterySaveResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(DateUtil.isToday(Prefs.getLong("last_battery_save", 0)));
        // Only the unticked chat app remains listed.
        assertEquals(1, BatterySaveManager.remainingApps.size());
        assertEquals("com.example.chat", BatterySaveManager.remainingApps.get(0).name);
        ActivityManager am = (ActivityManager) Jobs.app().getSystemService(Context.ACTIVITY_SERVICE);
        // Robolectric's shadow records the package last passed to killBackgroundProcesses, so this
        // shows the game was the app stopped.
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        // Starts the result page from the intent that was launched, so it must set up without
        // error.
        Robolectric.buildActivity(BatterySaveResultActivity.class, result).setup();
    }
}
