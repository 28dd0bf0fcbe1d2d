/*
 * Builds the store details-page URI for a package name, or null when the name is null.
 */
package bark.cleaner.n2.util;

import android.net.Uri;

public class PlayStoreUri {

    public static Uri getGooglePlay(String packageName){
        if( packageName == null){
            return null;
        }
        return Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
    }
}
