/*
 * Holds a fixed list of thirteen package names. The list comes from Arrays.asList, so adding or
 * removing entries throws UnsupportedOperationException, and contains checks scan it one entry at
 * a time.
 */
package bark.cleaner.n2.util;

import java.util.Arrays;
import java.util.List;

/**
 * Apps that hold private data, suggested first for locking.
 */
public class RecommendedApps {
    public static final List<String> PACKAGES = Arrays.asList(
            "com.android.mms", "com.google.android.apps.messaging", "com.android.contacts",
            "com.android.gallery3d", "com.google.android.apps.photos", "com.android.email",
            "com.google.android.gm", "com.whatsapp", "com.facebook.katana", "com.facebook.orca",
            "com.instagram.android", "com.android.vending", "com.android.settings");
}
