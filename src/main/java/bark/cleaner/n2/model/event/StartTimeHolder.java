package bark.cleaner.n2.model.event;

/**
 * Holds the clock time in milliseconds when this holder was created.
 */
public class StartTimeHolder
{
  public long startTime = System.currentTimeMillis();
}
