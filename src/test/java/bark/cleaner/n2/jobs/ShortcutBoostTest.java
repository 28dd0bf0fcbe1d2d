/*
 * Runs the one-tap boost screen from its home-screen shortcut intent, with one fake installed app
 * and one process of it. It checks that the app's package was sent to the background, the boost
 * time was stored as today, a gain between 2 and 6 percent was shown, and the screen then
 * finished.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.ShortcutActivity;
import bark.cleaner.n2.util.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class ShortcutBoostTest {
    @Test
    public void oneTapBoostStopsTheRunningAppShowsTheGainAndCloses() throws Exception {
        Jobs.install("com.example.game", "Game");
        Jobs.process("u0_a55", 4321, 12, 81920, "com.example.game");
        ShortcutActivity boost = Robolectric.buildActivity(ShortcutActivity.class, ShortcutScanTest.shortcut(ShortcutActivity.class)).setup().get();
        View result = boost.findViewById(R.id.linAdView);
        Jobs.waitFor(() -> result.getVisibility() == View.VISIBLE);

        ActivityManager am = (ActivityManager) Jobs.app().getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        assertTrue(DateUtil.isToday(Prefs.getLong("last_boost_time", 0)));
        String gain = ((TextView) boost.findViewById(R.id.tvAppOptimization)).getText().toString();
        // The pattern allows leading non-digits, then one digit from 2 to 6 and a percent sign, so
        // "Boosted 4%" passes and "12%" fails; the text itself is the failure message.
        assertTrue(gain, gain.matches("\\D*[2-6]%.*"));
        // the result slides up into view
        Jobs.idle();
        Jobs.idle();
        Jobs.assertOnScreen(boost.findViewById(R.id.tvAppOptimization));
        Jobs.waitFor(boost::isFinishing);
    }
}
