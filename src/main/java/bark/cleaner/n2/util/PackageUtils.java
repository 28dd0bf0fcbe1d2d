/*
 * Looks up installed apps through the application's PackageManager and opens their settings or
 * uninstall screens. Icons go through a shared cache, and names can come either from the
 * PackageManager or from AppInfoManager's cache. Every lookup goes through appInfo, so a missing
 * package reads as null rather than throwing.
 */
package bark.cleaner.n2.util;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;

import java.util.concurrent.ConcurrentHashMap;

import bark.cleaner.manager.AppInfoManager;
import bark.cleaner.n2.app.ApplicationEx;

/**
 * Names, icons and states of installed packages, through the PackageManager. Icons are cached
 * until releaseIconCache.
 */
public class PackageUtils {
    /**
     * Keyed by package name and safe for calls from several threads at once. Entries stay until
     * releaseIconCache, and a package with no icon is never stored, so it is looked up again on
     * every call.
     */
    private static final ConcurrentHashMap<String, Drawable> iconCache = new ConcurrentHashMap<String, Drawable>();

    private static PackageManager pm() {
        return ApplicationEx.getInstance().getPackageManager();
    }

    /**
     * Any failure, including a package that is not installed, gives null, which the callers read
     * as "not installed".
     */
    private static ApplicationInfo appInfo(String packageName) {
        try {
            return pm().getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static Drawable getPackageIcon(String packageName) {
        return getPackageIcon(packageName, true);
    }

    /** The app's icon, else the default icon when useDefault is set, else null. */
    public static Drawable getPackageIcon(String packageName, boolean useDefault) {
        // A cache hit skips the PackageManager entirely, and a null package name goes straight to
        // the default-icon choice.
        Drawable icon = packageName == null ? null : iconCache.get(packageName);
        if (icon == null) {
            ApplicationInfo info = packageName == null ? null : appInfo(packageName);
            if (info != null) {
                icon = info.loadIcon(pm());
                if (icon != null) {
                    iconCache.put(packageName, icon);
                }
            }
        }
        // With useDefault false the result may be null, so callers of that form must check it.
        return icon != null || !useDefault ? icon : pm().getDefaultActivityIcon();
    }

    public static Bitmap getPackageBitmapIcon(String packageName) {
        Drawable icon = getPackageIcon(packageName);
        // A drawable that is already a bitmap is returned as is, with no copy made.
        if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Other drawables, such as vector icons, are drawn into a new bitmap at their own size; a
        // drawable with no intrinsic size (-1) gets a 1 by 1 pixel bitmap.
        int w = Math.max(1, icon.getIntrinsicWidth());
        int h = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        return bitmap;
    }

    public static void releaseIconCache() {
        iconCache.clear();
    }

    public static String getNameByPackage(String packageName) {
        // The package name itself is the fallback, so an uninstalled package shows as its package
        // name.
        return getNameByPackage(packageName, packageName);
    }

    /** The app's label; with useCache the one AppInfoManager keeps. */
    public static String getNameByPackage(String packageName, boolean useCache) {
        return useCache ? AppInfoManager.getInstance().getAppNameFromCache(packageName) : getNameByPackage(packageName);
    }

    /** The app's label, or fallback when the package is not installed. */
    public static String getNameByPackage(String packageName, String fallback) {
        ApplicationInfo info = packageName == null ? null : appInfo(packageName);
        if (info == null) {
            return fallback;
        }
        CharSequence label = info.loadLabel(pm());
        return label == null ? fallback : label.toString();
    }

    public static boolean isSystemApp(String packageName) {
        ApplicationInfo info = appInfo(packageName);
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isPackageStopped(String packageName) {
        ApplicationInfo info = appInfo(packageName);
        // A package that cannot be found counts as stopped.
        return info == null || (info.flags & ApplicationInfo.FLAG_STOPPED) != 0;
    }

    public static boolean isAppInstalled(String packageName) {
        return appInfo(packageName) != null;
    }

    public static void showInstalledAppDetails(String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        // The activity is started from the application context, which is not an Activity, so
        // Android requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationEx.getInstance().startActivity(intent);
    }

    public static void showUninstallActivity(String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationEx.getInstance().startActivity(intent);
    }
}
