package bark.cleaner.n2.model.event;

import com.vendor.sdk.core.SdkManager;

/**
 * Wraps one SdkManager reference, set at construction and exposed read-only through getManager.
 */
public class ManagerHolder
{
  private SdkManager manager;
  
  public ManagerHolder(SdkManager manager)
  {
    this.manager = manager;
  }
  
  public SdkManager getManager()
  {
    return this.manager;
  }
}
