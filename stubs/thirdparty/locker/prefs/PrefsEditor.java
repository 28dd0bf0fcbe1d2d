/* Stand-in for the app-lock widget library (not served here): writes to its preferences store. */
package thirdparty.locker.prefs;

import android.content.Context;

public class PrefsEditor extends LockerPreferences {
    public PrefsEditor(Context context) {
        super(context);
    }
}
