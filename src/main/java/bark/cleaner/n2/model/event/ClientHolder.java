package bark.cleaner.n2.model.event;

import com.batterystats.model.StatsData;

/**
 * Holds the StatsData it is given without copying it.
 */
public class ClientHolder
{
  public StatsData client;
  
  public ClientHolder(StatsData client)
  {
    this.client = client;
  }
}
