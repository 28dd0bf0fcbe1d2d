package bark.cleaner.n2.model.event;

import com.sharing.core.model.SharedItem;
import com.sharing.core.source.ItemSource;

import java.util.ArrayList;
import java.util.List;

/**
 * sharedItems is static, while priority and source belong to each instance.
 */
public class SharedItemHolder
{
  public static List<SharedItem> sharedItems = new ArrayList();
  public int priority;
  public ItemSource source;
  
  public SharedItemHolder(int priority, List<SharedItem> items, ItemSource source)
  {
    this.priority = priority;
    sharedItems = items;
    this.source = source;
  }
}
