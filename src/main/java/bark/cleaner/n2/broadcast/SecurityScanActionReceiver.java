/*
 * Opens a security screen from a toolbar action. When the DAO reports unhandled problems, the
 * result screen opens and receives them as an extra; otherwise the scan screen opens. Both paths
 * set the same source label and back_to_main flag, and the system bar is collapsed afterwards.
 */
package bark.cleaner.n2.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bark.cleaner.n2.activity.SecurityScanActivity;
import bark.cleaner.n2.activity.SecurityScanResultActivity;
import bark.cleaner.n2.model.dao.SecurityProblemDao;
import bark.cleaner.n2.util.IntentHelper;
import bark.cleaner.n2.util.MemoryUtils;

import java.util.ArrayList;
import java.util.List;

public class SecurityScanActionReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent)
  {
    List list = SecurityProblemDao.getUnHandleProblem();
    if(list.size()  > 0) {
      Intent i = IntentHelper.createActivityStartIntent(context, SecurityScanResultActivity.class);
      // Copying into an ArrayList makes putExtra store the problems as a Serializable list.
      i.putExtra("unHandle_problem",new ArrayList(list));
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      i.putExtra("parent_type" , "安全扫描-工具栏");
      i.putExtra("back_to_main", true);
      context.startActivity(i);
    }
    else
    {
      Intent i = IntentHelper.createActivityStartIntent(context , SecurityScanActivity.class);
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      i.putExtra("parent_type" , "安全扫描-工具栏");
      i.putExtra("back_to_main", true);
      context.startActivity(i);
    }
    MemoryUtils.dismissSystemBar();
  }
}
