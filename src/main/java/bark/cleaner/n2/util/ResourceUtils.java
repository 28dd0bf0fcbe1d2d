/*
 * Gives code without a Context access to the application's strings, colours, drawables and one
 * bundled font, all through the ApplicationEx singleton.
 */
package bark.cleaner.n2.util;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import bark.cleaner.n2.app.ApplicationEx;

/**
 * The application's resources, for code that holds no Context.
 */
public class ResourceUtils {
    /**
     * Created on the first request and then reused for every later request.
     */
    private static Typeface productSansRegular;

    public static String getString(int id) {
        return ApplicationEx.getInstance().getString(id);
    }

    public static String getString(int id, Object... args) {
        return ApplicationEx.getInstance().getString(id, args);
    }

    public static int getColor(int id) {
        return ApplicationEx.getInstance().getResources().getColor(id);
    }

    public static Drawable getDrawable(int id) {
        return ApplicationEx.getInstance().getResources().getDrawable(id);
    }

    public static Drawable getDefaultIcon() {
        return ApplicationEx.getInstance().getPackageManager().getDefaultActivityIcon();
    }

    /**
     * Synchronized so that two threads making the first call at the same time still create only
     * one Typeface from the asset.
     */
    public static synchronized Typeface getFontProductScansRegular() {
        if (productSansRegular == null) {
            productSansRegular = Typeface.createFromAsset(ApplicationEx.getInstance().getAssets(), "fonts/ProductSans-Regular.ttf");
        }
        return productSansRegular;
    }
}
