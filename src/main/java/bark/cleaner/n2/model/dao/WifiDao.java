/*
 * Keeps the list of checked Wi-Fi networks as WifiInfo rows keyed by bssid. An add runs on
 * TaskScheduler: it replaces any row with the same bssid, saves the ssid with it, and then calls
 * notifyWifiInfoChanged on SecurityScanManager.
 */
package bark.cleaner.n2.model.dao;

import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.manager.SecurityScanManager;
import bark.cleaner.model.pojo.WifiInfo;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

public class WifiDao
{
  public static List<WifiInfo> getCheckedWifiList()
  {
    return new Select().from(WifiInfo.class).execute();
  }
  
  public static void addCheckedWifiInfo(final String bssid, final String ssid)
  {
    TaskScheduler.run(new Runnable()
    {
      public void run()
      {
        WifiDao.removeCheckedWifiInfo(bssid);
          WifiInfo info = new WifiInfo();
          info.bssid = bssid;
          info.ssid = ssid;
          info.save();
          SecurityScanManager.getInstance().notifyWifiInfoChanged();

      }
    });
  }
  
  public static void removeCheckedWifiInfo(final String bssid)
  {
    try
    {
      // Matches on bssid only, so networks that share an ssid stay separate rows; exceptions are
      // swallowed.
      new Delete().from(WifiInfo.class).where("bssid=?", new Object[] { bssid }).execute();
      return;
    }
    catch (Exception e) {}
  }
}
