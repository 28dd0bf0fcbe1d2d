package bark.cleaner.n2.model.event;

/**
 * Stores any long as given; no unit or range is enforced.
 */
public class TimestampHolder
{
  public long timestamp;
  
  public TimestampHolder(long timestamp)
  {
    this.timestamp = timestamp;
  }
}
