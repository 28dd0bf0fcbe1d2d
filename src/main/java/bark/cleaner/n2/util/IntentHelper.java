/*
 * Builds intents that open this app's screens, tagging each with the caller in a parent_type
 * extra.
 */
package bark.cleaner.n2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import bark.cleaner.n2.activity.AppDetailActivity;

public class IntentHelper {

    public static Intent createActivityStartIntent(Context context, Class clazz) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("parent_type", "");
        // A context that is not an Activity, such as an application or service context, needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!Activity.class.isAssignableFrom(context.getClass())) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    public static Intent createActivityStartIntentWithFrom(Context context, Class clazz, String from) {
        Intent intent = createActivityStartIntent(context, clazz);
        // Replaces the empty parent_type set by the call above.
        intent.putExtra("parent_type", from);
        return intent;
    }

    /**
     * Starts the detail screen at once from the given activity, so no new-task flag is needed;
     * from is stored as detail_type.
     */
    public static void showAppDetailPage(Activity activity, int from, String pkgName, boolean isSystemApp, String parentStr) {
        Intent intent = new Intent(activity, AppDetailActivity.class);
        intent.putExtra("package_name", pkgName);
        intent.putExtra("detail_type", from);
        intent.putExtra("is_system", isSystemApp);
        intent.putExtra("parent_type", parentStr);
        activity.startActivity(intent);
    }
}
