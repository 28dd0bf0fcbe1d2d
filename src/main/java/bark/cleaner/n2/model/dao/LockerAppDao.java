/*
 * Persists a set of package names as LockerApp rows through ActiveAndroid. Reads return just the
 * names, and removal deletes by packageName on the caller's thread. An add goes through
 * TaskScheduler: it deletes any matching row, saves a new one and then posts
 * LockerAppsChangedEvent on the default EventBus.
 */
package bark.cleaner.n2.model.dao;

import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.model.pojo.LockerApp;
import bark.cleaner.n2.model.event.LockerAppsChangedEvent;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LockerAppDao
{
  public static List<String> getLockerAppList()
  {
    // Row order is whatever the select returns, since no sorting is applied; an empty table gives
    // an empty list.
    List<LockerApp> apps = new Select().from(LockerApp.class).execute();
    ArrayList<String> packageNames = new ArrayList<String>();
    Iterator<LockerApp> iterator = apps.iterator();
    while (iterator.hasNext()) {
      packageNames.add(iterator.next().packageName);
    }
    return packageNames;
  }
  
  public static void removeLockerApp(final String packageName)
  {
    try
    {
      // Any exception from the delete is swallowed, so callers get no sign of whether rows were
      // removed.
      new Delete().from(LockerApp.class).where("packageName=?", new Object[] { packageName }).execute();
      return;
    }
    catch (Exception e) {}
  }
  
  /**
   * Deleting first keeps one row per package when adds run one after another. LockerAppsChangedEvent is
   * posted only after the save.
   */
  public static void addLockerApp(final String packageName)
  {
    TaskScheduler.run(new Runnable()
    {
      public void run()
      {
        LockerAppDao.removeLockerApp(packageName);
        LockerApp app = new LockerApp();
        app.packageName = packageName;
        app.save();
        EventBus.getDefault().post(new LockerAppsChangedEvent());
      }
    });
  }
}
