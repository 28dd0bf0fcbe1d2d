/*
 * Records which app hash codes have been uploaded, as RiskAppHashUploaded rows. Reading the list
 * logs each hash as it is collected. addLoadedApp runs on TaskScheduler and deletes any row with
 * the same hash before saving. removeAppHashcode deletes on the caller's thread and hides
 * failures.
 */
package bark.cleaner.n2.model.dao;

import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.model.pojo.RiskAppHashUploaded;
import bark.cleaner.report.Logger;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RiskAppHashDao
{
  public static List<String> getRiskAppHashcodeUploadedList()
  {
    List<RiskAppHashUploaded> uploadedList = new Select().from(RiskAppHashUploaded.class).execute();
    ArrayList<String> hashcodes = new ArrayList<String>();
    Iterator<RiskAppHashUploaded> iterator = uploadedList.iterator();
    while (iterator.hasNext())
    {
      RiskAppHashUploaded uploaded = iterator.next();
      hashcodes.add(uploaded.appHashcode);
      // Writes one info line per stored hash, so the log output grows with the table.
      Logger.logInfo("RiskAppHashcodeUploadedDAO", uploaded.appHashcode);
    }
    return hashcodes;
  }
  
  public static void removeAppHashcode(final String appHashcode)
  {
    try
    {
      new Delete().from(RiskAppHashUploaded.class).where("appHashcode=?", new Object[] { appHashcode }).execute();
      return;
    }
    catch (Exception e) {}
  }
  
  public static void addLoadedApp(final String appHashcode)
  {
    TaskScheduler.run(new Runnable()
    {
      public void run()
      {
        // Deleting before saving keeps one row per hash when adds do not overlap.
        RiskAppHashDao.removeAppHashcode(appHashcode);
        RiskAppHashUploaded uploaded = new RiskAppHashUploaded();
        uploaded.appHashcode = appHashcode;
        uploaded.save();
      }
    });
  }
}
