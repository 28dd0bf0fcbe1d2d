package bark.cleaner.n2.model.event;

/**
 * The package now in the foreground and the one before it; both are stored as given, and null is
 * allowed.
 */
public class TopAppChangedEvent
{
  public String packageName;
  public String previousPackageName;
  
  public TopAppChangedEvent(String packageName, String previousPackageName)
  {
    this.packageName = packageName;
    this.previousPackageName = previousPackageName;
  }
}
