package bark.cleaner.n2.model.event;

import bark.cleaner.model.pojo.AppEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

public class TrafficSummary
{
  public long totalBytes;
  public ArrayList<AppEntry> entries = new ArrayList();
  public long totalPackets;
  
  /**
   * A null or empty source leaves entries empty and both totals 0. The copy is shallow, so the
   * AppEntry objects are shared with the source. For sizes 100 and 250, totalBytes is 350.
   */
  public TrafficSummary(ArrayList<AppEntry> source)
  {
    if ((source != null) && (!source.isEmpty()))
    {
      // Copy into a list of the same size so later changes to the source do not show here
      ArrayList copy = new ArrayList(Arrays.asList(new Object[source.size()]));
      Collections.copy(copy, source);
      this.entries = copy;
    }
    this.totalPackets = 0L;
    this.totalBytes = 0L;
    Iterator iterator = this.entries.iterator();
    while (iterator.hasNext())
    {
      AppEntry entry = (AppEntry)iterator.next();
      this.totalBytes += entry.size;
      this.totalPackets += entry.lastUsed;
    }
  }
}
