package bark.cleaner.n2.model.event;

import bark.cleaner.model.pojo.AppEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

public class TrafficSummary
{
  public long totalDownSpeed;
  public ArrayList<AppEntry> entries = new ArrayList<AppEntry>();
  public long totalUpSpeed;
  
  /**
   * A null or empty source leaves entries empty and both totals 0. The copy is shallow, so the
   * AppEntry objects are shared with the source. For down speeds 100 and 250, totalDownSpeed is 350.
   */
  public TrafficSummary(ArrayList<AppEntry> source)
  {
    if ((source != null) && (!source.isEmpty()))
    {
      // Copy into a list of the same size so later changes to the source do not show here
      ArrayList<AppEntry> copy = new ArrayList<AppEntry>(Arrays.asList(new AppEntry[source.size()]));
      Collections.copy(copy, source);
      this.entries = copy;
    }
    this.totalUpSpeed = 0L;
    this.totalDownSpeed = 0L;
    Iterator<AppEntry> iterator = this.entries.iterator();
    while (iterator.hasNext())
    {
      AppEntry entry = iterator.next();
      this.totalDownSpeed += entry.downSpeed;
      this.totalUpSpeed += entry.upSpeed;
    }
  }
}
