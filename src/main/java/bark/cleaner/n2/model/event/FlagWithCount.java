package bark.cleaner.n2.model.event;

/**
 * Pairs a flag with a count; neither value is checked.
 */
public class FlagWithCount
{
  public boolean enabled;
  public int count;
  
  public FlagWithCount(boolean enabled, int count)
  {
    this.enabled = enabled;
    this.count = count;
  }
}
