/*
 * Carries one TrafficStats2 sample as an event, keeping the given reference.
 */
package bark.cleaner.n2.model.event;

import bark.cleaner.model.pojo.TrafficStats2;

public class TrafficSampleEvent
{
  public TrafficStats2 stats;
  
  public TrafficSampleEvent(TrafficStats2 stats)
  {
    this.stats = stats;
  }
}
