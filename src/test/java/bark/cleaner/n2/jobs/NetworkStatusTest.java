/*
 * Drives the network status screen by posting TrafficStats2 samples on the default EventBus, as
 * the traffic sampler would. It checks the total speeds, the single app row, the app's detail
 * screen, the zero-traffic case and the high-use notification. A speed is the byte growth between
 * two consecutive samples divided by their 3 s duration. The first sample only sets a baseline to
 * measure from.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bark.cleaner.manager.NetworkSpeedManager;
import bark.cleaner.manager.Prefs;
import bark.cleaner.model.pojo.AppEntry;
import bark.cleaner.model.pojo.TrafficEntry;
import bark.cleaner.model.pojo.TrafficStats2;
import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.AppDetailActivity;
import bark.cleaner.n2.activity.NetworkStatusActivity;
import bark.cleaner.n2.model.event.TrafficSampleEvent;
import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusTest {
    /** A sample as the traffic sampler posts it: byte counts so far, taken 3 s apart. */
    private static void sample(long appRx, long appTx, long totalRx, long totalTx) {
        // Counts are running totals, not deltas, and every sample claims 3000 ms. The speed is
        // therefore the growth since the previous sample divided by 3.
        TrafficStats2 stats = new TrafficStats2();
        stats.setDuration(3000);
        stats.setTotalBytes(totalRx, totalTx);
        stats.add(new TrafficEntry("com.example.video", appRx, appTx));
        EventBus.getDefault().post(new TrafficSampleEvent(stats));
    }

    private static String text(NetworkStatusActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void trafficBetweenTwoSamplesIsShownAsSpeedAndNoTrafficAsZero() throws Exception {
        Jobs.install("com.example.video", "Video");
        // The speed manager is created before the screen and before any sample is posted.
        NetworkSpeedManager.instance();
        NetworkStatusActivity activity = Robolectric.buildActivity(NetworkStatusActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.block_list);

        // The baseline; the next sample adds 30720 bytes down and 6144 up to both the app's and
        // the total counts.
        sample(1000, 500, 5000, 2000);
        sample(1000 + 30720, 500 + 6144, 5000 + 30720, 2000 + 6144);
        // 30720 / 3 = 10240 B/s, shown as "10.0" in KB/s, and 6144 / 3 = 2048 B/s, shown as "2.0".
        // The test waits until the list row and the total text have both caught up.
        Jobs.waitFor(() -> list.getAdapter().getCount() == 1 && "10.0".equals(text(activity, R.id.tv_network_down)));
        // 30 KB down and 6 KB up in 3 s
        assertEquals("KB/s", text(activity, R.id.tv_network_down_unit));
        assertEquals("2.0", text(activity, R.id.tv_network_up));
        AppEntry row = (AppEntry) list.getAdapter().getItem(0);
        assertEquals("com.example.video", row.packageName);
        // Row speeds are kept in bytes per second, not in the displayed unit.
        assertEquals(10240, row.downSpeed);
        assertEquals(2048, row.upSpeed);

        // the row's detail follows the app's speeds
        Jobs.layout(list.getRootView());
        Jobs.tap(list.getChildAt(0).findViewById(R.id.id_netspeed_item));
        Intent detail = Jobs.nextStarted(activity);
        assertEquals(2, detail.getIntExtra("detail_type", 0));
        AppDetailActivity app = Robolectric.buildActivity(AppDetailActivity.class, detail).setup().get();
        // Another 30 KB down and 6 KB up over 3 s, so the open detail should read about 10 and 2.
        // Its text starts with a space.
        sample(1000 + 61440, 500 + 12288, 5000 + 61440, 2000 + 12288);
        TextView down = (TextView) app.findViewById(R.id.tv_speed_down);
        Jobs.waitFor(() -> down.getText().toString().startsWith(" 10"));
        assertTrue(((TextView) app.findViewById(R.id.tv_speed_up)).getText().toString().startsWith(" 2"));

        // The same totals as before, so nothing has grown: the speed is 0, shown as "0" rather
        // than "0.0".
        sample(1000 + 61440, 500 + 12288, 5000 + 61440, 2000 + 12288);
        Jobs.waitFor(() -> "0".equals(text(activity, R.id.tv_network_down)));
        assertEquals("0", text(activity, R.id.tv_network_up));
        assertEquals(0, ((AppEntry) list.getAdapter().getItem(0)).downSpeed);

        // 3 MB in 3 s: the app takes the bandwidth; the hog notification names it, its row and detail are marked
        sample(1000 + 61440 + 3145728, 500 + 12288, 5000 + 61440 + 3145728, 2000 + 12288);
        NotificationManager notifications = (NotificationManager) Jobs.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Jobs.waitFor(() -> shadowOf(notifications).getNotification(1024) != null);
        assertEquals("com.example.video", Prefs.getString("network_high_use_package_name", ""));
        // A freshly built row view must carry the red action background.
        View action = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_action);
        assertEquals(R.drawable.btn_red_selector_round4dp, shadowOf(action.getBackground()).getCreatedFromResId());
        // The detail screen is built again so it reads the high-use mark when it starts.
        app = Robolectric.buildActivity(AppDetailActivity.class, detail).setup().get();
        assertEquals(Jobs.app().getString(R.string.tag_network_high_use), ((TextView) app.findViewById(R.id.tv_tag1)).getText().toString());
    }
}
