package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bark.cleaner.manager.BatteryMonitor;
import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.activity.QuickChargingActivity;
import bark.cleaner.n2.service.LionWorkService;

@RunWith(RobolectricTestRunner.class)
public class QuickChargingTest {
    private static Intent screenOff() throws Exception {
        while (shadowOf(Jobs.app()).getNextStartedActivity() != null) {
            // screens opened before the screen went off
        }
        Jobs.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Jobs.idle();
        return shadowOf(Jobs.app()).getNextStartedActivity();
    }

    @Test
    public void chargingWithTheScreenOffOpensTheChargingScreenOnlyWhenSwitchedOn() throws Exception {
        // the work service as ServiceLauncher starts it, then a charger is plugged in
        Intent service = shadowOf(Jobs.app()).getNextStartedService();
        assertEquals(LionWorkService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LionWorkService.class, service).create().startCommand(0, 1);
        Thread.sleep(1000); // its managers are made on the pool
        Jobs.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Jobs.waitFor(() -> BatteryMonitor.getInstance().isCharging());

        Prefs.setBoolean("quick_charging_enable", false);
        assertNull(screenOff());

        Jobs.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Jobs.idle();
        Prefs.setBoolean("quick_charging_enable", true);
        Intent opened = screenOff();
        assertEquals(QuickChargingActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(QuickChargingActivity.class, opened).setup();
    }
}
