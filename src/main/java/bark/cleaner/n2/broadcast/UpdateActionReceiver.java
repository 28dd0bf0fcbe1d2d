/*
 * Saves the update URL from the intent to Prefs on every call. Only when isGooglePlay is true does
 * it open that saved URL with a view intent in a new task.
 */
package bark.cleaner.n2.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import bark.cleaner.manager.Prefs;

public class UpdateActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String updateUrl = intent.getStringExtra("updateUrl");
        boolean isGooglePlay = intent.getBooleanExtra("isGooglePlay", false);
        Prefs.setString("notification_update_url", updateUrl);
        if (isGooglePlay) {
            // Reads the URL back from Prefs, defaulting to an empty string, instead of using the
            // local value.
            Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Prefs.getString("notification_update_url", "")));
            downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(downloadIntent);
        }
    }
}
