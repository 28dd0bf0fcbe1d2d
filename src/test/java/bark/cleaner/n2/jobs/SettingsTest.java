/*
 * Drives the settings screen under Robolectric in two tests. The first opens settings from the
 * main screen and picks German in the language dialog, then checks the saved preference, the
 * default locale and the German strings of a rebuilt screen, and that each main tab label still
 * fits on one line. The second taps the quick charging row twice and checks the stored flag and
 * the switch icon after each tap. Both read state through Prefs keys and view ids, so renaming
 * either breaks them.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import bark.cleaner.manager.Prefs;
import bark.cleaner.model.pojo.LanguageInfo;
import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.MainActivity;
import bark.cleaner.n2.activity.SettingActivity;
import bark.cleaner.n2.util.LocaleUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts are measured, so a label wraps as on a phone
public class SettingsTest {
    @Test
    public void aLanguagePickedInSettingsIsTheOneTheAppThenUses() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Jobs.tap(main.get().findViewById(R.id.btn_settings));
        // Robolectric records a started activity but does not launch it, so the intent the main
        // screen asked for is taken from its shadow and used to build settings, as the tap would.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();

        Jobs.tap(settings.findViewById(R.id.layout_language));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView languages = (ListView) dialog.findViewById(R.id.list);
        // Stays -1 if no row has the short name "de"; if several rows match, the loop keeps the
        // last one.
        int german = -1;
        for (int i = 0; i < languages.getAdapter().getCount(); i++) {
            if ("de".equals(((LanguageInfo) languages.getAdapter().getItem(i)).getShortName())) {
                german = i;
            }
        }
        Jobs.tapRow(languages, german);
        Jobs.idle();

        // The choice is checked at three levels: the value stored under lion_language, the locale
        // LocaleUtil reports, and the settings screen closing itself.
        assertEquals("de", Prefs.getString("lion_language", ""));
        assertEquals("de", LocaleUtil.get().getLanguage());
        assertTrue(settings.isFinishing());
        // the main screen was rebuilt, and a screen opened now reads in German
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("de", reopened.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Deutsch", ((TextView) reopened.findViewById(R.id.tv_current_language)).getText().toString());
        // The row's first child holds its title, and "Sprache" shows German strings are really
        // loaded, not only the locale value changed.
        assertEquals("Sprache", ((TextView) ((ViewGroup) reopened.findViewById(R.id.layout_language)).getChildAt(0)).getText().toString());
        // the main screen's tabs keep each German word on one line
        MainActivity tabs = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getLineCount depends on the text having been measured, so the window is laid out before
        // the line counts are read.
        Jobs.layout(tabs.getWindow().getDecorView());
        for (int tab : new int[]{R.id.tab_clean, R.id.tab_boost, R.id.tab_security, R.id.btn_settings}) {
            assertEquals(1, ((TextView) tabs.findViewById(tab)).getLineCount());
        }
    }

    @Test
    public void theQuickChargingSwitchTurnsTheFeatureOnAndOff() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ImageView shown = (ImageView) settings.findViewById(R.id.iv_charging_switch);
        Jobs.tap(settings.findViewById(R.id.layout_charging_switch));
        // The first tap is expected to turn the feature on, which relies on quick_charging_enable
        // being off when the test starts.
        assertTrue(Prefs.getBoolean("quick_charging_enable", false));
        // The icon is identified by the resource id its drawable was created from, so renaming the
        // on/off drawables breaks these checks.
        assertEquals(R.drawable.ic_setting_on, shadowOf(shown.getDrawable()).getCreatedFromResId());
        Jobs.tap(settings.findViewById(R.id.layout_charging_switch));
        // The default true makes this fail if the key were absent, so it proves that false was
        // actually stored.
        assertEquals(false, Prefs.getBoolean("quick_charging_enable", true));
        assertEquals(R.drawable.ic_setting_off, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }
}
