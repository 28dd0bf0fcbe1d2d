/*
 * Stores SecurityProblemInfo rows, matched by packageName. addProblemInfo replaces any row for the
 * same package by deleting and then saving, while removeProblemInfo only deletes. The synchronous
 * flag decides whether each does its work on the caller's thread or hands it to TaskScheduler.
 */
package bark.cleaner.n2.model.dao;

import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.model.pojo.SecurityProblemInfo;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public class SecurityProblemDao
{
  public static List<SecurityProblemInfo> getUnHandleProblem()
  {
    ArrayList<SecurityProblemInfo> problems = new ArrayList<SecurityProblemInfo>();
    try
    {
      // If the select throws, addAll never runs, and the list comes back empty; Errors are caught
      // too, through Throwable.
      problems.addAll(new Select().from(SecurityProblemInfo.class).execute());
      return problems;
    }
    catch (Exception e) {}
    catch (Throwable t) {}
    return problems;
  }
  
  public static void addProblemInfo(final SecurityProblemInfo info, boolean synchronous)
  {
    if (synchronous)
    {
      // The delete must come before the save, so the new row is the only one for its package.
      deleteProblemInfo(info);
      saveProblemInfo(info);
    }
    else
    {
      TaskScheduler.run(new Runnable()
      {
        public void run()
        {
          SecurityProblemDao.deleteProblemInfo(info);
          SecurityProblemDao.saveProblemInfo(info);
        }
      });
    }
  }
    
  public static void removeProblemInfo(final SecurityProblemInfo info, boolean synchronous)
  {
    if (synchronous) {
      deleteProblemInfo(info);
    } else {
        TaskScheduler.run(new Runnable()  {
            public void run() {
      deleteProblemInfo(info);
    }
    });
    }    
  }
  
  private static void saveProblemInfo(SecurityProblemInfo info)
  {
    info.save();
  }
  
  private static void deleteProblemInfo(SecurityProblemInfo info)
  {
    try
    {
      new Delete().from(SecurityProblemInfo.class).where("packageName=?", new Object[] { info.packageName }).execute();
      return;
    }
    catch (Exception e) {}
  }
}
