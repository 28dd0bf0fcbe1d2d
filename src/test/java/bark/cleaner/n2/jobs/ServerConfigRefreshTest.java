package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;
import bark.cleaner.manager.Prefs;
import bark.cleaner.manager.ServerConfigManager;
import bark.cleaner.n2.model.dao.ServerConfigDao;
import bark.cleaner.n2.service.LionWorkService;

/** In a class of its own, so its own JVM: the config manager it refreshes keeps its state in statics. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigRefreshTest {
    @Test
    public void theScreenComingOnFetchesTheConfigAgainOnceItsIntervalIsOver() throws Exception {
        AppServer server = new AppServer(0).start();
        Prefs.setString("server_base_url", server.baseUrl());
        // a rating section without its language list still lets the later switches through
        server.answer("/config", "{\"data\":{\"google_play_rate\":{\"enable\":1},\"main_boost_ad\":0}}");
        Robolectric.buildService(LionWorkService.class).create();

        Prefs.setLong("config_update_last_time", System.currentTimeMillis());
        Jobs.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Thread.sleep(1000);
        assertEquals(0, server.received("/config").size());

        // two hours on (the default interval)
        Prefs.setLong("config_update_last_time", System.currentTimeMillis() - 2 * 3600 * 1000);
        Jobs.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Jobs.waitFor(() -> server.received("/config").size() == 1);
        // and keeps it
        Jobs.waitFor(() -> ServerConfigDao.getConfiguration().size() == 1);
        Jobs.waitFor(() -> !ServerConfigManager.getInstance().isMainBoostAdEnable());
        server.stop();
    }
}
