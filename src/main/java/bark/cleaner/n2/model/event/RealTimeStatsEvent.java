/*
 * Carries one StatsData object in a public field, set at construction.
 */
package bark.cleaner.n2.model.event;

import com.batterystats.model.StatsData;

public class RealTimeStatsEvent
{
  public StatsData data;
  
  public RealTimeStatsEvent(StatsData data)
  {
    this.data = data;
  }
}
