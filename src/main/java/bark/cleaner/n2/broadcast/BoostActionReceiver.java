/*
 * Opens the boost result screen from a toolbar action with a source label and back_to_main flag.
 * It stores the tap time in Prefs and collapses the system bar after starting the screen.
 */
package bark.cleaner.n2.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bark.cleaner.n2.activity.BoostResultActivity;
import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.util.IntentHelper;
import bark.cleaner.n2.util.MemoryUtils;

public class BoostActionReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    Intent i = IntentHelper.createActivityStartIntent(context, BoostResultActivity.class);
    // Starting an activity from a receiver's non-activity context needs a new task.
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    i.putExtra("parent_type", "加速页面-工具栏");
    i.putExtra("back_to_main", true);
    Prefs.setLong("toolbar_boost_action_time", System.currentTimeMillis());
    context.startActivity(i);
    MemoryUtils.dismissSystemBar();
  }
}
