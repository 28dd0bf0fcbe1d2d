/*
 * Checks that the toolbar service stops rebuilding its foreground notification while the screen is
 * off and resumes once it is on, by comparing notification objects by identity.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bark.cleaner.n2.service.ForegroundToolBarService;

@RunWith(RobolectricTestRunner.class)
public class ToolbarPauseTest {
    @Test
    public void screenOffPausesTheToolbarAndScreenOnResumesIt() throws Exception {
        final ForegroundToolBarService service = Robolectric.buildService(ForegroundToolBarService.class).create().get();
        Jobs.waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);
        // The pause lets the first refreshes settle, so the notification kept below is the latest
        // one.
        Thread.sleep(1000);
        final Notification shown = shadowOf(service).getLastForegroundNotification();

        Jobs.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Jobs.idle();
        // a whole refresh period (8 s) passes without a rebuild
        Thread.sleep(8500);
        Jobs.idle();
        // assertSame fails if any rebuild posted a new Notification object during the 8.5 seconds.
        assertSame(shown, shadowOf(service).getLastForegroundNotification());

        Jobs.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Jobs.waitFor(() -> shadowOf(service).getLastForegroundNotification() != shown);
    }
}
