/*
 * Exercises the app's server calls against a local AppServer whose base URL is stored in prefs. It
 * covers the config refresh and its failure path, the retention and referrer reports, and the
 * update check. Each test keeps its server in the field so that stopServer can stop it even after
 * a failed assert. Jobs.waitFor polls for results that are written in the background.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;
import bark.cleaner.manager.Prefs;
import bark.cleaner.manager.ServerConfigManager;
import bark.cleaner.n2.model.dao.ServerConfigDao;
import bark.cleaner.n2.util.DateUtil;
import bark.cleaner.n2.util.UpdateChecker;
import bark.cleaner.report.RetentionReporter;

@RunWith(RobolectricTestRunner.class)
public class ServerExchangeTest {
    /**
     * Set to null once a test has stopped the server itself, so stopServer does not stop it a
     * second time.
     */
    private AppServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * tryRefreshServerConfig is called again on every poll, so the check does not depend on a
     * single attempt reaching the server.
     */
    private static void refreshUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        Jobs.waitFor(() -> {
            ServerConfigManager.getInstance().tryRefreshServerConfig();
            return done.call();
        });
    }

    @Test
    public void configRefreshAppliesTheServersFlagsAndAFailureKeepsThem() throws Exception {
        server = new AppServer(0).start();
        Prefs.setString("server_base_url", server.baseUrl());
        // Boost ad off and security ad on. Before the refresh, the boost flag must read as
        // enabled, or the wait below ends at once.
        server.answer("/config", "{\"data\":{\"main_boost_ad\":0,\"main_security_ad\":1,\"update_interval\":6}}");

        refreshUntil(() -> !ServerConfigManager.getInstance().isMainBoostAdEnable());
        assertTrue(ServerConfigManager.getInstance().isMainSecurityAdEnable());
        Jobs.waitFor(() -> ServerConfigDao.getConfiguration().size() == 1);
        // The request body names its type as update_controller.
        assertTrue(server.received("/config").get(0).contains("\"type\":\"update_controller\""));

        // the server is gone: the refresh fails, the flags and the stored config stay
        server.stop();
        server = null;
        // A last-update time of 0 makes the interval look long over, so this refresh does try the
        // stopped server.
        Prefs.setLong("config_update_last_time", 0L);
        ServerConfigManager.getInstance().tryRefreshServerConfig();
        // A failed refresh leaves nothing new to poll for, so the test waits a fixed second
        // instead.
        Thread.sleep(1000);
        assertFalse(ServerConfigManager.getInstance().isMainBoostAdEnable());
        assertEquals(1, ServerConfigDao.getConfiguration().size());

        // the failure cleared the loading flag: the next refresh goes through
        server = new AppServer(0).start();
        Prefs.setString("server_base_url", server.baseUrl());
        // The new server turns the boost ad on. If the failure had left a load marked as running,
        // the wait below would never see the change.
        server.answer("/config", "{\"data\":{\"main_boost_ad\":1}}");
        refreshUntil(() -> ServerConfigManager.getInstance().isMainBoostAdEnable());
    }

    @Test
    public void retentionReportWritesTheDay() throws Exception {
        server = new AppServer(0).start();
        Prefs.setString("server_base_url", server.baseUrl());
        // -1 matches no day of the year, so the report is due.
        Prefs.setInt("retention_day", -1);
        RetentionReporter.reportRetention();
        // After reporting, the day pref holds today's day-of-year, and the same number is sent as
        // the request's "day".
        Jobs.waitFor(() -> Prefs.getInt("retention_day", -1) == DateUtil.getTodayDayInYear());
        assertTrue(server.received("/retention").get(0).contains("\"day\":" + DateUtil.getTodayDayInYear()));
    }

    @Test
    public void referrerReportSendsTheInstallReferrerOnce() throws Exception {
        server = new AppServer(0).start();
        Prefs.setString("server_base_url", server.baseUrl());
        // Here the referrer pref is cleared once it is sent; activity_day -1 makes the activity
        // report due.
        Prefs.setString("referrer", "channel=partner");
        Prefs.setString("channel", "partner");
        Prefs.setInt("activity_day", -1);
        RetentionReporter.reportActivity();
        // The default "x" means only an empty stored value passes, so the referrer must have been
        // sent and cleared.
        Jobs.waitFor(() -> "".equals(Prefs.getString("referrer", "x")));
        assertEquals(DateUtil.getTodayDayInYear(), Prefs.getInt("activity_day", -1));
        assertTrue(server.received("/referrer").get(0).contains("\"channel\":\"partner\""));
    }

    @Test
    public void aNewerVersionOnTheServerPostsTheUpdateNotification() throws Exception {
        server = new AppServer(0).start();
        Prefs.setString("server_base_url", server.baseUrl());
        // version_code 99 is taken as newer than the app's own version. The notification (id 256)
        // must carry the url in its updateUrl extra.
        server.answer("/update", "{\"version_code\":99,\"title\":\"New\",\"url\":\"https://example.com/app\",\"google_play\":false}");
        UpdateChecker.getInstance().checkUpdate(Jobs.app());
        NotificationManager notifications = (NotificationManager) Jobs.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Jobs.waitFor(() -> shadowOf(notifications).getNotification(256) != null);
        Intent update = shadowOf(shadowOf(notifications).getNotification(256).contentIntent).getSavedIntent();
        assertEquals("https://example.com/app", update.getStringExtra("updateUrl"));
    }
}
