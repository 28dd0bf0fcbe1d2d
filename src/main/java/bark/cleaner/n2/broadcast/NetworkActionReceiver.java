/*
 * Opens the live network speed screen from a toolbar action and collapses the system bar. Unlike
 * the other toolbar receivers, it stores no tap time.
 */
package bark.cleaner.n2.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bark.cleaner.n2.activity.NetworkStatusActivity;
import bark.cleaner.n2.util.IntentHelper;
import bark.cleaner.n2.util.MemoryUtils;

public class NetworkActionReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    Intent i  = IntentHelper.createActivityStartIntent(context, NetworkStatusActivity.class);
    // Needed to start an activity from a receiver's context.
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    i.putExtra("back_to_main", true);
    i.putExtra("parent_type", "实时网速页面-工具栏");
    context.startActivity(i);
    MemoryUtils.dismissSystemBar();
  }
}
