/*
 * Checks the toolbar notification that ForegroundToolBarService posts. The service intent started
 * at app launch is found and replayed, and the notification's RemoteViews are inflated into real
 * views. Each of the six buttons must be laid out inside the bar and open its screen. Two helpers
 * set the battery level and force a refresh with a screen-on broadcast, so the icon can be checked
 * red at 20% and normal at 55%.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import bark.cleaner.manager.BatteryMonitor;
import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.BatterySaveActivity;
import bark.cleaner.n2.activity.BoostResultActivity;
import bark.cleaner.n2.activity.CpuUsageListActivity;
import bark.cleaner.n2.activity.JunkCleanActivity;
import bark.cleaner.n2.activity.NetworkStatusActivity;
import bark.cleaner.n2.activity.SecurityScanActivity;
import bark.cleaner.n2.service.ForegroundToolBarService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the bar's bitmaps are drawn as on a phone
public class ToolbarTest {
    /** The battery icon of the bar that the toolbar posts on its next refresh (the screen coming on starts one). */
    private static int batteryIconOnNextRefresh(ForegroundToolBarService service) throws Exception {
        final Notification before = shadowOf(service).getLastForegroundNotification();
        Jobs.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Waiting for a new Notification object rather than a changed icon means each call sees
        // one full refresh, even when the icon stays the same.
        Jobs.waitFor(() -> shadowOf(service).getLastForegroundNotification() != before);
        // RemoteViews.apply inflates the bar's layout under a throwaway FrameLayout so its
        // ImageView can be read.
        View bar = shadowOf(service).getLastForegroundNotification().contentView.apply(Jobs.app(), new FrameLayout(Jobs.app()));
        return shadowOf(((ImageView) bar.findViewById(R.id.iv_toolbar_battery)).getDrawable()).getCreatedFromResId();
    }

    private static void battery(int percent) throws Exception {
        // A sticky broadcast stays with the app, so receivers registered later also see this
        // level; with a scale of 100 the level is the percent.
        Jobs.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Jobs.waitFor(() -> BatteryMonitor.availBatteryPercent() == percent);
    }

    @Test
    public void toolbarNotificationButtonsOpenTheirScreens() throws Exception {
        // ServiceLauncher started it with the app
        Intent started = null;
        // Drains every started service from the shadow's queue and keeps the last toolbar intent,
        // so the service is built as the app started it.
        for (Intent i; (i = shadowOf(Jobs.app()).getNextStartedService()) != null; ) {
            if (ForegroundToolBarService.class.getName().equals(i.getComponent().getClassName())) {
                started = i;
            }
        }
        assertNotNull(started);
        final ForegroundToolBarService service = Robolectric.buildService(ForegroundToolBarService.class, started).create().get();
        Jobs.waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);
        Notification notification = shadowOf(service).getLastForegroundNotification();

        View bar = notification.contentView.apply(Jobs.app(), new FrameLayout(Jobs.app()));
        assertEquals(Jobs.app().getString(R.string.toolbar_boost), ((TextView) bar.findViewById(R.id.tv_boost)).getText().toString());
        int[] buttons = {R.id.layout_boost, R.id.layout_cpu, R.id.layout_clean, R.id.layout_security, R.id.layout_battery, R.id.layout_network};
        // screens is in the same order as buttons, so buttons[i] must open screens[i].
        Class<?>[] screens = {BoostResultActivity.class, CpuUsageListActivity.class, JunkCleanActivity.class,
                SecurityScanActivity.class, BatterySaveActivity.class, NetworkStatusActivity.class};
        // the battery bar is drawn into the bar; each button has its room in the bar's 64dp
        assertNotNull(((ImageView) bar.findViewById(R.id.iv_battery_progress)).getDrawable());
        // Views have zero size until laid out, so layout comes before the size checks.
        Jobs.layout(bar.getRootView());
        for (int i = 0; i < buttons.length; i++) {
            View button = bar.findViewById(buttons[i]);
            assertTrue(button.getWidth() > 0 && button.getHeight() > 0 && button.getBottom() <= bar.getHeight());
            button.performClick();
            Jobs.idle();
            // getNextStartedActivity takes the intent off the queue, so each pass reads only what
            // its own click started.
            Intent opened = shadowOf(Jobs.app()).getNextStartedActivity();
            assertNotNull(screens[i].getName(), opened);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }

        // the battery icon follows the battery on every refresh, not only when the level changes
        battery(20);
        assertEquals(R.drawable.ico_toolbar_battery_red, batteryIconOnNextRefresh(service));
        assertEquals(R.drawable.ico_toolbar_battery_red, batteryIconOnNextRefresh(service));
        battery(55);
        assertEquals(R.drawable.ico_toolbar_battery_normal, batteryIconOnNextRefresh(service));
    }
}
