/* Stand-in for the keep-alive daemon library's RemoteRunReceiver: a receiver in the daemon process that does nothing. */
package thirdparty.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RemoteRunReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
