/*
 * Keeps records of package names with the time each was stored, read back through an ActiveAndroid
 * select. An add runs on TaskScheduler, saves a new row and then posts IllegalAccessChangedEvent
 * on the default EventBus.
 */
package bark.cleaner.n2.model.dao;

import bark.cleaner.n2.model.event.IllegalAccessChangedEvent;
import de.greenrobot.event.EventBus;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.model.pojo.IllegalAccessInfo;

import com.activeandroid.query.Select;

import java.util.List;

public class IllegalAccessDao
{
  public static List<IllegalAccessInfo> getIllegalAccessInfoList()
  {
    return new Select().from(IllegalAccessInfo.class).execute();
  }
  
  public static void addIllegalAccessInfo(final String packageName)
  {
    TaskScheduler.run(new Runnable()
    {
      public void run()
      {     
        IllegalAccessInfo info = new IllegalAccessInfo();
        info.packageName = packageName;
        // The time is taken when the task runs, so it can lag the call to addIllegalAccessInfo.
        info.timeStamp = System.currentTimeMillis();
        info.save();
        EventBus.getDefault().post(new IllegalAccessChangedEvent());
      }
    });
  }
}
