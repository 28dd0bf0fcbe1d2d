/*
 * Sends battery broadcasts to a running LionWorkService and checks the notifications it posts. A
 * reading of 65.0 °C after one of 58.0 °C posts notification 64, which opens CoolerActivity;
 * another hot reading soon after posts nothing; ACTION_BATTERY_LOW posts notification 128, which
 * opens BatterySaveActivity. Readings go out as sticky broadcasts, so a receiver registered after
 * the send still gets the latest one.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bark.cleaner.n2.activity.BatterySaveActivity;
import bark.cleaner.n2.activity.CoolerActivity;
import bark.cleaner.n2.service.LionWorkService;

@RunWith(RobolectricTestRunner.class)
public class BatteryNotificationsTest {
    /**
     * EXTRA_TEMPERATURE is in tenths of a degree, so 650 means 65.0 °C; level 12 of scale 100
     * keeps every reading at 12 percent charge.
     */
    private static Intent battery(int tenthsOfDegree) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree)
                .putExtra(BatteryManager.EXTRA_LEVEL, 12).putExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    @Test
    public void aHotBatteryOffersTheCoolerOnceInTwoHoursAndALowOneOffersBatterySave() throws Exception {
        Robolectric.buildService(LionWorkService.class).create();
        Thread.sleep(1000); // its managers are made on the pool
        NotificationManager notifications = (NotificationManager) Jobs.app().getSystemService(Context.NOTIFICATION_SERVICE);

        // The 58.0 °C reading is sent and settled first, so the hot reading follows a cooler one.
        Jobs.app().sendStickyBroadcast(battery(580));
        Jobs.idle();
        Jobs.app().sendStickyBroadcast(battery(650));
        Jobs.waitFor(() -> shadowOf(notifications).getNotification(64) != null);
        assertEquals(CoolerActivity.class.getName(), shadowOf(shadowOf(notifications)
                .getNotification(64).contentIntent).getSavedIntent().getComponent().getClassName());
        // Creating CoolerActivity from the notification's own intent checks that this intent can
        // start it.
        Robolectric.buildActivity(CoolerActivity.class,
                shadowOf(shadowOf(notifications).getNotification(64).contentIntent).getSavedIntent()).create();

        // Cancelling empties the slot, so a null after the next reading shows nothing new was
        // posted.
        notifications.cancel(64);
        Jobs.app().sendStickyBroadcast(battery(660));
        Jobs.idle();
        // The sleep and second idle give background handling time to post, if it were going to.
        Thread.sleep(500);
        Jobs.idle();
        assertNull(shadowOf(notifications).getNotification(64));

        Jobs.app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        Jobs.idle();
        assertEquals(BatterySaveActivity.class.getName(), shadowOf(shadowOf(notifications)
                .getNotification(128).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
