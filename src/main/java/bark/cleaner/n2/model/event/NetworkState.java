/*
 * Bundles a connection-type string, a title, an int network type and an Android NetworkInfo, all
 * set once in the constructor and read through getters. The fields are package-private, so other
 * classes in this package can also change them.
 */
package bark.cleaner.n2.model.event;

import android.net.NetworkInfo;

public class NetworkState
{
  
  String networkConnectType;
  NetworkInfo info;
  int networkType;
  String title;
  
  public NetworkState(String networkConnectType, String title,
      int networkType, NetworkInfo info)
  {
    this.networkConnectType = networkConnectType;
    this.title = title;
    this.networkType = networkType;
    this.info = info;
  }
  
  public String getNetworkConnectType()
  {
    return this.networkConnectType;
  }
  
  public NetworkInfo getInfo()
  {
    return this.info;
  }
  
  public int getNetworkType()
  {
    return this.networkType;
  }
  
  public String getTitle()
  {
    return this.title;
  }
}
