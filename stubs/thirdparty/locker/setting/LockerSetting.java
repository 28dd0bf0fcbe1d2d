/* Stand-in for the app-lock widget library (not served here): a setting written at once. */
package thirdparty.locker.setting;

import android.content.Context;

import thirdparty.locker.prefs.LockerPreferences;

public class LockerSetting extends LockerPreferences {
    public LockerSetting(Context context) {
        super(context);
    }

    @Override
    public LockerPreferences putString(int keyRes, String value) {
        super.putString(keyRes, value);
        apply();
        return this;
    }
}
