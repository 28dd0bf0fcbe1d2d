/*
 * Opens the junk-clean screen from a toolbar action with a source label and back_to_main flag. It
 * records the tap time under toolbar_clean_action_time, starts the activity and then collapses the
 * system bar.
 */
package bark.cleaner.n2.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bark.cleaner.n2.activity.JunkCleanActivity;
import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.util.IntentHelper;
import bark.cleaner.n2.util.MemoryUtils;

public class CleanActionReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    Intent i = IntentHelper.createActivityStartIntent(context, JunkCleanActivity.class);
    // Required because the receiver's context is not an activity.
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    i.putExtra("parent_type", "垃圾清理-工具栏");
    Prefs.setLong("toolbar_clean_action_time", System.currentTimeMillis());
    i.putExtra("back_to_main" , true);
    context.startActivity(i);
    MemoryUtils.dismissSystemBar();
  }
}
