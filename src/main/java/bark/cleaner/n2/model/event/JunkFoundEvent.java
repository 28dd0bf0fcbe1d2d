package bark.cleaner.n2.model.event;

/**
 * The junk size, in bytes, that a pre-scan found.
 */
public class JunkFoundEvent
{
  public long junkSize;
  
  public JunkFoundEvent(long junkSize)
  {
    this.junkSize = junkSize;
  }
}
