/*
 * Caches the app's language code in one shared instance. getLanguage fills the cache from
 * preferences on first use, saveLanguage stores a new code and clears the cache so the next read
 * picks it up, and updateLocaleIfNeed writes the code into a context's configuration.
 */
package bark.cleaner.n2.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import bark.cleaner.manager.Prefs;

/**
 * The app's language: the one picked in settings ("lion_language"), else the device's.
 */
public class LocaleUtil {
    private static final LocaleUtil instance = new LocaleUtil();
    private String language;

    public static LocaleUtil get() {
        return instance;
    }

    public synchronized String getLanguage() {
        if (language == null) {
            refreshLanguage();
        }
        return language;
    }

    public synchronized void saveLanguage(String code) {
        Prefs.setString("lion_language", code);
        language = null;
    }

    public synchronized void refreshLanguage() {
        String saved = Prefs.getString("lion_language", "DEFAULT");
        // An empty or "DEFAULT" value means follow the device, e.g. a device set to French gives
        // "fr".
        language = StringUtils.isEmpty(saved) || "DEFAULT".equals(saved) ? Locale.getDefault().getLanguage() : saved;
    }

    /** Sets the context's resources to the app's language, when they show another. */
    public static void updateLocaleIfNeed(Context context) {
        Resources res = context.getResources();
        Configuration c = res.getConfiguration();
        String wanted = get().getLanguage();
        // Only the language part is compared, so a current locale of en_US already matches "en"
        // and is left alone.
        if (c.locale == null || !wanted.equals(c.locale.getLanguage())) {
            c.locale = new Locale(wanted);
            res.updateConfiguration(c, res.getDisplayMetrics());
        }
    }
}
