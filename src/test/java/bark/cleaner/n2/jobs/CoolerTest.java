/*
 * Runs the cooler twice from a start temperature of 45 and checks what it records. The helper
 * builds CoolerActivity, waits for the result activity it starts, and returns that intent. The
 * test reads the drop from the intent's intent_data extra and the saved time and temperature from
 * Prefs. It then backdates the saved time by ten minutes, so the second run goes straight to the
 * result.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.activity.CoolerActivity;
import bark.cleaner.n2.activity.CoolerResultActivity;
import bark.cleaner.n2.util.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class CoolerTest {
    /**
     * The one-element array hands the built activity back to the caller alongside the returned
     * intent.
     */
    private static Intent cool(final CoolerActivity[] activity) throws Exception {
        Intent start = new Intent(Jobs.app(), CoolerActivity.class).putExtra("org_temperature", 45);
        activity[0] = Robolectric.buildActivity(CoolerActivity.class, start).setup().get();
        Intent result = Jobs.nextStarted(activity[0]);
        assertEquals(CoolerResultActivity.class.getName(), result.getComponent().getClassName());
        return result;
    }

    @Test
    public void coolingRecordsItsTimeAndTheDropAndASecondCoolSkipsToTheResult() throws Exception {
        CoolerActivity[] activity = new CoolerActivity[1];
        Intent result = cool(activity);
        long cooledAt = Prefs.getLong("last_cooler_time", 0);
        assertTrue(DateUtil.isToday(cooledAt));
        long drop = result.getLongExtra("intent_data", -1);
        // With a start of 45 the drop must lie between 0 and 15, so the cooled reading never goes
        // under 30.
        assertTrue(drop >= 0 && drop <= 45 - 30);
        // The kept temperature is the start minus the drop; for example, a drop of 5 keeps 40.
        assertEquals(45 - drop, Prefs.getKeepTemperature());
        assertTrue(activity[0].isFinishing());

        // ten minutes later: straight to the result, nothing stopped, the time kept
        Prefs.setLong("last_cooler_time", cooledAt - 10 * 60 * 1000L);
        result = cool(activity);
        assertNotNull(result);
        // A skipped cool reports a drop of 0, and the backdated time is not overwritten.
        assertEquals(0, result.getLongExtra("intent_data", -1));
        assertEquals(cooledAt - 10 * 60 * 1000L, Prefs.getLong("last_cooler_time", 0));
    }
}
