/*
 * Opens the battery-saving screen from a toolbar action. It tags the intent with back_to_main and
 * a source label, records the tap time in Prefs, starts the activity and then collapses the system
 * bar.
 */
package bark.cleaner.n2.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bark.cleaner.n2.activity.BatterySaveActivity;
import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.util.IntentHelper;
import bark.cleaner.n2.util.MemoryUtils;

public class BatteryActionReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    Intent i = IntentHelper.createActivityStartIntent(context, BatterySaveActivity.class);
    // A receiver's context is not an activity, so starting one needs a new task.
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    i.putExtra("back_to_main", true);
    i.putExtra("parent_type", "省电页面-工具栏");
    Prefs.setLong("toolbar_battery_action_time", System.currentTimeMillis());
    context.startActivity(i);
    MemoryUtils.dismissSystemBar();
  }
}
