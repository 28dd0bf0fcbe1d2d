package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import bark.cleaner.manager.BatteryMonitor;
import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.QuickChargingActivity;
import bark.cleaner.n2.model.event.AnimationStartEvent;
import bark.cleaner.n2.model.event.AnimationStopEvent;
import bark.cleaner.n2.service.LionWorkService;
import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts are measured, so a label wraps as on a phone
public class QuickChargingTest {
    private static Intent screenOff() throws Exception {
        while (shadowOf(Jobs.app()).getNextStartedActivity() != null) {
            // screens opened before the screen went off
        }
        Jobs.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Jobs.idle();
        return shadowOf(Jobs.app()).getNextStartedActivity();
    }

    /** What the charging page hears of its animations. */
    public static class Heard {
        final List<Object> events = new CopyOnWriteArrayList<Object>();

        public void onEvent(AnimationStopEvent stop) {
            events.add(stop);
        }

        public void onEvent(AnimationStartEvent start) {
            events.add(start);
        }
    }

    private static String text(QuickChargingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void chargingWithTheScreenOffOpensTheChargingScreenOnlyWhenSwitchedOn() throws Exception {
        // the work service as ServiceLauncher starts it, then a charger is plugged in
        Intent service = shadowOf(Jobs.app()).getNextStartedService();
        assertEquals(LionWorkService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LionWorkService.class, service).create().startCommand(0, 1);
        Thread.sleep(1000); // its managers are made on the pool
        // plugged in on the home screen, with the screen switched on, it opens at once
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        shadowOf(Jobs.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        Jobs.grantUsageAccess();
        Jobs.foreground("com.example.launcher");
        Prefs.setBoolean("quick_charging_enable", true);
        Jobs.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Jobs.waitFor(() -> BatteryMonitor.getInstance().isCharging());
        Jobs.idle();
        assertEquals(QuickChargingActivity.class.getName(), shadowOf(Jobs.app()).getNextStartedActivity().getComponent().getClassName());

        Prefs.setBoolean("quick_charging_enable", false);
        assertNull(screenOff());

        Jobs.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Jobs.idle();
        Prefs.setBoolean("quick_charging_enable", true);
        // not while the phone app is in front, in a call
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        shadowOf(Jobs.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CALL), dialer);
        Thread.sleep(10);
        Jobs.foreground("com.example.dialer");
        assertNull(screenOff());
        Jobs.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Jobs.idle();
        Thread.sleep(10);
        Jobs.foreground(Jobs.app().getPackageName());
        Intent opened = screenOff();
        assertEquals(QuickChargingActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<QuickChargingActivity> charging = Robolectric.buildActivity(QuickChargingActivity.class, opened).setup();

        // it shows the time, the charge and the time to full
        QuickChargingActivity screen = charging.get();
        assertEquals("40", text(screen, R.id.tv_battery_percent));
        assertTrue(text(screen, R.id.tv_time).matches("\\d\\d:\\d\\d"));
        assertTrue(text(screen, R.id.tv_charging_time_left).contains("h"));

        // its menu turns the screen off for good
        Jobs.tap(screen.findViewById(R.id.layout_quick_charging_more));
        Jobs.tap(screen.findViewById(R.id.layout_menu_quick_charging_disable));
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.ok_button);
        View cancel = ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button);
        Jobs.layout(ok.getRootView());
        // the whole button, both lines of its text, lies inside its dialog, level with Cancel
        View buttons = (View) ok.getParent();
        assertTrue(((TextView) ok).getLineCount() * ((TextView) ok).getLineHeight() <= ok.getHeight());
        assertTrue(ok.getTop() >= 0 && ok.getBottom() <= buttons.getHeight() && buttons.getBottom() <= ((View) buttons.getParent()).getHeight());
        assertEquals(cancel.getTop() + cancel.getHeight() / 2, ok.getTop() + ok.getHeight() / 2);
        Jobs.tap(ok);
        assertFalse(Prefs.getBoolean("quick_charging_enable", true));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_quick_charging_more).getVisibility());

        // its waves and bubbles stop while it is not seen and start again when the screen comes on
        Heard page = new Heard();
        EventBus.getDefault().register(page);
        charging.pause();
        assertTrue(page.events.get(0) instanceof AnimationStopEvent);
        Jobs.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Jobs.waitFor(() -> page.events.size() == 2);
        assertTrue(page.events.get(1) instanceof AnimationStartEvent);
    }
}
