/* Stand-in for the app-lock widget library (not served here): reads and writes its preferences store. */
package thirdparty.locker.util;

import android.content.Context;

import thirdparty.locker.prefs.LockerPreferences;

public class PrefUtils extends LockerPreferences {
    public PrefUtils(Context context) {
        super(context);
    }
}
