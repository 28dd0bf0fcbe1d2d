/*
 * Checks the CPU usage list, which is built from the device process table that Jobs.process
 * appends to and DeviceActivityManager reads. Three installed apps, one of them running as a
 * ":push" process, are listed busiest first. The sort menu then reorders them by memory and by
 * pid, and a row opens a detail page with the app's CPU and memory. A last step repeats the detail
 * page under a Turkish default locale and restores the phone's locale afterwards.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import bark.cleaner.model.pojo.AppItem;
import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.AppDetailActivity;
import bark.cleaner.n2.activity.CpuMenuActivity;
import bark.cleaner.n2.activity.CpuUsageListActivity;

@RunWith(RobolectricTestRunner.class)
public class CpuListTest {
    /**
     * Joins the rows' appName values with spaces, so a whole order compares as one string; an
     * empty list gives "".
     */
    private static String order(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((AppItem) list.getAdapter().getItem(i)).appName).append(' ');
        }
        return names.toString().trim();
    }

    /** Picks an entry of the sort menu as the user does: the list's menu button, then the entry. */
    private static void pick(ActivityController<CpuUsageListActivity> list, int entry) {
        Jobs.tap(list.get().findViewById(R.id.img_right_titile));
        Intent menu = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(CpuMenuActivity.class.getName(), menu.getComponent().getClassName());
        // The list is paused while the menu activity runs and resumed after the tap, as happens
        // when one screen covers another, and the order is asserted only after the resume.
        list.pause();
        CpuMenuActivity menuActivity = Robolectric.buildActivity(CpuMenuActivity.class, menu).setup().get();
        Jobs.tap(menuActivity.findViewById(entry));
        list.resume();
    }

    @Test
    public void theDevicesBusiestAppsAreListedInThePickedOrderAndARowShowsItsCpuAndMemory() throws Exception {
        Jobs.install("com.example.a", "A");
        Jobs.install("com.example.b", "B");
        Jobs.install("com.example.c", "C");
        // CPU 20 > 10 > 5 orders the rows b, c, a; RSS 30720 > 20480 > 10240 orders them c, a, b;
        // pids 100 < 200 < 300 order them a, c, b.
        Jobs.process("u0_a1", 100, 5, 20480, "com.example.a");
        // The process name has a ":push" suffix, yet the row's appName is com.example.b.
        Jobs.process("u0_a2", 300, 20, 10240, "com.example.b:push");
        Jobs.process("u0_a3", 200, 10, 30720, "com.example.c");
        ActivityController<CpuUsageListActivity> controller = Robolectric.buildActivity(CpuUsageListActivity.class).setup();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.img_right_titile).getVisibility());
        ListView list = (ListView) controller.get().findViewById(R.id.lv_cpu_usage_list);
        // as top lists them, busiest first
        Jobs.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("com.example.b com.example.c com.example.a", order(list));

        pick(controller, R.id.menu_memory);
        assertEquals("com.example.c com.example.a com.example.b", order(list));
        pick(controller, R.id.menu_pid);
        assertEquals("com.example.a com.example.c com.example.b", order(list));

        // A ListView has no child views until it is laid out, so getChildAt needs this first.
        Jobs.layout(list.getRootView());
        // In pid order child 2 is b, so its detail page should show 20% CPU and 10240 KB, which is
        // 10 MB.
        Jobs.tap(list.getChildAt(2).findViewById(R.id.layout_LinContainer));
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        // Rows of the CPU list open the detail page with detail_type 3, where the battery list
        // used 1.
        assertEquals(3, detail.getIntExtra("detail_type", 0));
        AppDetailActivity app = Robolectric.buildActivity(AppDetailActivity.class, detail).setup().get();
        TextView cpu = (TextView) app.findViewById(R.id.tv_cpu);
        Jobs.waitFor(() -> cpu.getText().toString().contains("20%"));
        assertTrue(((TextView) app.findViewById(R.id.tv_memory)).getText().toString().contains("10"));

        // on a phone set to Turkish, where "PID" lower-cases to "pıd"
        Locale phone = Locale.getDefault();
        // The default locale is process-wide, so the finally block must restore it or later tests
        // run in Turkish.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            Jobs.install("com.example.video", "Video");
            Jobs.process("u0_a4", 400, 30, 40960, "com.example.video");
            // Copying the earlier intent keeps its detail_type and swaps only the package.
            app = Robolectric.buildActivity(AppDetailActivity.class, new Intent(detail).putExtra("package_name", "com.example.video")).setup().get();
            TextView videoCpu = (TextView) app.findViewById(R.id.tv_cpu);
            Jobs.waitFor(() -> videoCpu.getText().toString().contains("30"));
        } finally {
            Locale.setDefault(phone);
        }
    }
}
