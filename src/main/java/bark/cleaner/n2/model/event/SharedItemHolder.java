package bark.cleaner.n2.model.event;

import com.scan.sdk.model.PkgInfo;
import com.scan.sdk.engine.ScanEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * sharedItems is static, while priority and source belong to each instance.
 */
public class SharedItemHolder
{
  public static List<PkgInfo> sharedItems = new ArrayList();
  public int priority;
  public ScanEngine source;
  
  public SharedItemHolder(int priority, List<PkgInfo> items, ScanEngine source)
  {
    this.priority = priority;
    sharedItems = items;
    this.source = source;
  }
}
