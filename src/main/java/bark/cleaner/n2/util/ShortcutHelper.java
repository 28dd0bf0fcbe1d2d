/*
 * Asks the launcher to add a home-screen shortcut by broadcasting the INSTALL_SHORTCUT intent. The
 * intent carries a name, an icon bitmap and a launch intent that opens the given activity class in
 * this app's package. It also records in Prefs that a shortcut was created.
 */
package bark.cleaner.n2.util;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.app.ApplicationEx;

public class ShortcutHelper {
    public static void createShortcut(String name, String className, int drawableId, String parentType) {
        // The flag is set before the broadcast, whether or not the launcher adds the shortcut.
        Prefs.setBoolean("shortcut_create", true);
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // 不允许重复创建
        shortcutintent.putExtra("duplicate", false);

        ComponentName mComponent = new ComponentName(ApplicationEx.getInstance().getPackageName(), className);
        Intent copyIntent = new Intent(Intent.ACTION_MAIN);
        copyIntent.setComponent(mComponent);
        if (!StringUtils.isEmpty(parentType)) {
            // parent_type is attached only when non-empty, so otherwise the target activity finds
            // no such extra.
            copyIntent.putExtra("parent_type", parentType);
        }
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, copyIntent);
        // 设置快捷方式的图标

        BitmapDrawable bd = (BitmapDrawable) ResourceUtils.getDrawable(drawableId);
        // The resource must resolve to a BitmapDrawable; otherwise the cast just above throws
        // ClassCastException.
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bd.getBitmap());
        ApplicationEx.getInstance().sendBroadcast(shortcutintent);
    }
}
