/*
 * Reads and writes ServerConfigInfo rows that hold a JSON string. Saving runs on TaskScheduler and
 * inserts a new row. Removal deletes rows whose primaryKey column matches a fixed value and
 * discards any exception.
 */
package bark.cleaner.n2.model.dao;

import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.model.pojo.ServerConfigInfo;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

public class ServerConfigDao
{
  public static List<ServerConfigInfo> getConfiguration()
  {
    return new Select().from(ServerConfigInfo.class).execute();
  }
  
  public static void removeConfigurationInfo()
  {
    try
    {
      new Delete().from(ServerConfigInfo.class).where("primaryKey=?", new Object[] { "primary_key" }).execute();
      return;
    }
    catch (Exception e) {}
  }
  
  public static void saveConfiguration(final String dataJson)
  {
    TaskScheduler.run(new Runnable()
    {
      public void run()
      {
          ServerConfigInfo info = new ServerConfigInfo();
          // The string is stored as given, without parsing.
          info.dataJson = dataJson;
          info.save();
      }
    });
  }
}
