package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import bark.cleaner.manager.Prefs;
import bark.cleaner.model.pojo.LanguageInfo;
import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.MainActivity;
import bark.cleaner.n2.activity.SettingActivity;
import bark.cleaner.n2.util.LocaleUtil;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void aLanguagePickedInSettingsIsTheOneTheAppThenUses() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.btn_settings).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();

        settings.findViewById(R.id.layout_language).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView languages = (ListView) dialog.findViewById(R.id.list);
        int french = -1;
        for (int i = 0; i < languages.getAdapter().getCount(); i++) {
            if ("fr".equals(((LanguageInfo) languages.getAdapter().getItem(i)).getShortName())) {
                french = i;
            }
        }
        shadowOf(languages).performItemClick(french);
        Jobs.idle();

        assertEquals("fr", Prefs.getString("lion_language", ""));
        assertEquals("fr", LocaleUtil.get().getLanguage());
        assertTrue(settings.isFinishing());
        // the main screen was rebuilt, and a screen opened now shows French
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("fr", reopened.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void theQuickChargingSwitchTurnsTheFeatureOnAndOff() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_charging_switch).performClick();
        assertTrue(Prefs.getBoolean("quick_charging_enable", false));
        settings.findViewById(R.id.layout_charging_switch).performClick();
        assertEquals(false, Prefs.getBoolean("quick_charging_enable", true));
    }
}
