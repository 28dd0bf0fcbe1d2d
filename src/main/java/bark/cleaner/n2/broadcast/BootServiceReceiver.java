/*
 * Starts the app's services through ServiceLauncher whenever this receiver fires, ignoring the
 * intent's action and extras.
 */
package bark.cleaner.n2.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bark.cleaner.manager.ServiceLauncher;

public class BootServiceReceiver extends BroadcastReceiver {
    public BootServiceReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceLauncher.startAllServiceIfNeed(context);
    }
}
