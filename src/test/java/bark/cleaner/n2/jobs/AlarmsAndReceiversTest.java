/*
 * Drives the app's background work under Robolectric. The first test creates LionWorkService,
 * waits for its daily alarms, then sends their PendingIntents by hand in place of time passing,
 * and checks which notification id each posts and which activity that notification opens. The
 * second sends system broadcasts (boot, screen off, package added and removed, install referrer)
 * and checks the service start, EventBus delivery, the installed-app list and the stored referrer
 * fields. Work finishes off the test's thread, so assertions poll with Jobs.waitFor or drain with
 * Jobs.idle.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import bark.cleaner.manager.AppInfoManager;
import bark.cleaner.manager.NotificationHelper;
import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.activity.BoostResultActivity;
import bark.cleaner.n2.activity.CpuUsageListActivity;
import bark.cleaner.n2.activity.JunkCleanActivity;
import bark.cleaner.n2.model.event.ScreenOffEvent;
import bark.cleaner.n2.service.LionWorkService;
import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class AlarmsAndReceiversTest {
    /**
     * EventBus finds the public onEvent method by name and parameter type; each ScreenOffEvent
     * posted while registered is recorded in seen.
     */
    public static class ScreenEvents {
        final List<Object> seen = new ArrayList<Object>();

        public void onEvent(ScreenOffEvent off) {
            seen.add(off);
        }
    }

    @Test
    public void dailyAlarmsAreSetAndTheBoostAlarmPostsItsNotification() throws Exception {
        Robolectric.buildService(LionWorkService.class).create();
        AlarmManager alarms = (AlarmManager) Jobs.app().getSystemService(Context.ALARM_SERVICE);
        // Alarms are set after create returns, so the test polls until all five are registered.
        Jobs.waitFor(() -> shadowOf(alarms).getScheduledAlarms().size() == 5);

        ShadowAlarmManager.ScheduledAlarm boost = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Every scheduled alarm must repeat once a day.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // Alarms are told apart only by the alarm_type extra of their saved intent; an intent
            // without it reads as 0 and matches no type used here.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarm_type", 0) == 16) {
                boost = alarm;
            }
        }
        assertNotNull(boost);
        // Sending the PendingIntent delivers its broadcast as if the alarm had gone off.
        boost.operation.send();
        NotificationManager notifications = (NotificationManager) Jobs.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Jobs.waitFor(() -> shadowOf(notifications).getNotification(16) != null);
        Notification posted = shadowOf(notifications).getNotification(16);
        assertEquals(BoostResultActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // the battery-save alarm, and the evening one that offers the junk it finds
        fire(alarms, 32);
        Jobs.waitFor(() -> shadowOf(notifications).getNotification(32) != null);
        // Creates a 4096-byte file before alarm 128 fires, so that alarm has junk to offer.
        JunkCleanTest.file("logs/old.log", 4096);
        fire(alarms, 128);
        // Alarm 128's result is expected under notification id 8192, not under its own type
        // number.
        Jobs.waitFor(() -> shadowOf(notifications).getNotification(8192) != null);
        assertEquals(JunkCleanActivity.class.getName(),
                shadowOf(shadowOf(notifications).getNotification(8192).contentIntent).getSavedIntent().getComponent().getClassName());

        // the high-CPU alarm names the running app that holds the most memory
        Jobs.install("com.example.game", "Game");
        Jobs.install("com.example.chat", "Chat");
        // The game's process gets the larger value (81920 against 2048), so it is the one the
        // alarm should name; the chat process runs under a ":push" suffix of its package.
        Jobs.process("u0_a55", 4321, 50, 81920, "com.example.game");
        Jobs.process("u0_a56", 4400, 60, 2048, "com.example.chat:push");
        fire(alarms, 64);
        Jobs.waitFor(() -> "com.example.game".equals(Prefs.getString("cpu_high_use_package_name", "")));
        assertEquals(CpuUsageListActivity.class.getName(),
                shadowOf(shadowOf(notifications).getNotification(16384).contentIntent).getSavedIntent().getComponent().getClassName());

        // an app with no name to show gets no alert, neither for the CPU nor for the network
        notifications.cancelAll();
        Jobs.install("com.example.blank", "");
        Jobs.process("u0_a57", 4500, 70, 163840, "com.example.blank");
        fire(alarms, 64);
        NotificationHelper.getInstance().sendNetWorkOccupantNotification("com.example.blank");
        Jobs.waitFor(() -> "com.example.blank".equals(Prefs.getString("network_high_use_package_name", "")));
        // The wait shows the network call was handled; the extra second gives any late
        // notification time to post, so the null checks mean none was sent.
        Thread.sleep(1000);
        assertNull(shadowOf(notifications).getNotification(16384));
        assertNull(shadowOf(notifications).getNotification(1024));
    }

    /**
     * Sends every scheduled alarm whose alarm_type equals type; if none match, nothing fires and
     * no error is raised.
     */
    private static void fire(AlarmManager alarms, int type) throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarm_type", 0) == type) {
                alarm.operation.send();
            }
        }
    }

    @Test
    public void backgroundReceivers() throws Exception {
        // boot starts the services
        while (shadowOf(Jobs.app()).getNextStartedService() != null) {
            // started with the app
        }
        Jobs.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Jobs.idle();
        assertEquals(LionWorkService.class.getName(), shadowOf(Jobs.app()).getNextStartedService().getComponent().getClassName());

        // screen off reaches the services' listeners as ScreenOffEvent
        ScreenEvents events = new ScreenEvents();
        EventBus.getDefault().register(events);
        Jobs.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Jobs.waitFor(() -> events.seen.size() == 1);

        // a removed package leaves the installed list
        Jobs.install("com.example.game", "Game");
        Jobs.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        // Waiting for the package to appear first means the later check proves it was removed, not
        // that it was never added.
        Jobs.waitFor(() -> AppInfoManager.getInstance().getPkgNameOfInstalledApp(false).contains("com.example.game"));
        // The package leaves the package manager before the broadcast, as on a device.
        shadowOf(Jobs.app().getPackageManager()).removePackage("com.example.game");
        Jobs.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        Jobs.waitFor(() -> !AppInfoManager.getInstance().getPkgNameOfInstalledApp(false).contains("com.example.game"));

        // the install referrer is kept
        Jobs.app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dads%26channel%3Dpartner%26sub_ch%3Dx1"));
        Jobs.idle();
        assertEquals("partner", Prefs.getString("channel", ""));
        assertEquals("x1", Prefs.getString("sub_ch", ""));
        assertFalse(Prefs.getString("referrer", "").isEmpty());
    }
}
