package bark.cleaner.n2.model.event;

/**
 * Both strings are stored as given, and null is allowed.
 */
public class KeyValuePair
{
  public String key;
  public String value;
  
  public KeyValuePair(String key, String value)
  {
    this.key = key;
    this.value = value;
  }
}
