/* Stand-in for the app-lock widget library (not served here): its one preferences store, keyed by the text of a string resource or by a plain key. */
package thirdparty.locker.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class LockerPreferences {
    public static final String FILE = "locker_preferences";
    protected final Context context;
    protected final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public LockerPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public String getString(int keyRes) {
        return preferences.getString(context.getString(keyRes), null);
    }

    public long getLong(int keyRes) {
        return preferences.getLong(context.getString(keyRes), 0L);
    }

    protected SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    public LockerPreferences putString(int keyRes, String value) {
        editor().putString(context.getString(keyRes), value);
        return this;
    }

    public LockerPreferences put(int keyRes, long value) {
        editor().putLong(context.getString(keyRes), value);
        return this;
    }

    public void apply() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }
}
