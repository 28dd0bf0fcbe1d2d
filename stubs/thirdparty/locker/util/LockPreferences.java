/* Stand-in for the app-lock widget library (not served here): the lock as stored: type (1 four digits, 2 pattern), code and pad options. */
package thirdparty.locker.util;

import android.content.Context;
import android.content.SharedPreferences;

import thirdparty.locker.prefs.LockerPreferences;

public class LockPreferences {
    public static final String KEY_LOCK_TYPE = "lock_type";
    public static final String KEY_PASSWORD = "lock_password";
    public static final String KEY_PATTERN = "lock_pattern";

    public final int lockType;
    public final String password;
    public final String pattern;
    public final boolean tactileFeedback;
    public final boolean switchButtons;

    public LockPreferences(Context context) {
        SharedPreferences p = context.getSharedPreferences(LockerPreferences.FILE, Context.MODE_PRIVATE);
        lockType = p.getInt(KEY_LOCK_TYPE, 0);
        password = p.getString(KEY_PASSWORD, "");
        pattern = p.getString(KEY_PATTERN, "");
        tactileFeedback = p.getBoolean("lock_tactile_feedback", true);
        switchButtons = p.getBoolean("lock_switch_buttons", false);
    }

    /** Stores a lock: type 1 with a four-digit code, or type 2 with a pattern. */
    public static void save(Context context, int lockType, String code) {
        context.getSharedPreferences(LockerPreferences.FILE, Context.MODE_PRIVATE).edit()
                .putInt(KEY_LOCK_TYPE, lockType)
                .putString(lockType == 2 ? KEY_PATTERN : KEY_PASSWORD, code)
                .commit();
    }
}
