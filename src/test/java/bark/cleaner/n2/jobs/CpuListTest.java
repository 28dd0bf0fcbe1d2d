package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import bark.cleaner.model.pojo.AppItem;
import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.CpuMenuActivity;
import bark.cleaner.n2.activity.CpuUsageListActivity;

@RunWith(RobolectricTestRunner.class)
public class CpuListTest {
    private static AppItem app(String name, int pid, long memory) {
        AppItem item = new AppItem();
        item.appName = name;
        item.uid = pid;
        item.cacheSize = memory;
        return item;
    }

    private static String order(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((AppItem) list.getAdapter().getItem(i)).appName).append(' ');
        }
        return names.toString().trim();
    }

    /** Picks an entry of the sort menu as the user does: the list's menu button, then the entry. */
    private static void pick(ActivityController<CpuUsageListActivity> list, int entry) {
        list.get().findViewById(R.id.img_right_titile).performClick();
        Intent menu = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(CpuMenuActivity.class.getName(), menu.getComponent().getClassName());
        list.pause();
        CpuMenuActivity menuActivity = Robolectric.buildActivity(CpuMenuActivity.class, menu).setup().get();
        menuActivity.findViewById(entry).performClick();
        list.resume();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theSortPickedInTheMenuReordersTheList() throws Exception {
        ActivityController<CpuUsageListActivity> controller = Robolectric.buildActivity(CpuUsageListActivity.class).setup();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.img_right_titile).getVisibility());
        // a refresh's result, as notifyChange leaves it
        Field field = CpuUsageListActivity.class.getDeclaredField("processList");
        field.setAccessible(true);
        List<AppItem> shown = (List<AppItem>) field.get(controller.get());
        shown.add(app("c", 200, 10));
        shown.add(app("a", 300, 30));
        shown.add(app("b", 100, 20));
        ListView list = (ListView) controller.get().findViewById(R.id.lv_cpu_usage_list);

        pick(controller, R.id.menu_memory);
        assertEquals("a b c", order(list));
        pick(controller, R.id.menu_pid);
        assertEquals("b c a", order(list));
    }
}
