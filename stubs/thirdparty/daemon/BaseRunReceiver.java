/* Stand-in for the keep-alive daemon library's BaseRunReceiver: a receiver in the daemon process that does nothing. */
package thirdparty.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseRunReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
