package bark.cleaner.n2.model.event;

/**
 * Posted after the user picks another language; holds the clock time in milliseconds when it was
 * created.
 */
public class LanguageChangedEvent
{
  public long startTime = System.currentTimeMillis();
}
