/*
 * Pairs a package name with one of the four SecurityLevel values; both are public fields set at
 * construction.
 */
package bark.cleaner.n2.model.event;

public class SecurityItem
{
  public String packageName;
  public SecurityLevel level;
  
  public SecurityItem(String packageName, SecurityLevel level)
  {
    this.packageName = packageName;
    this.level = level;
  }
  
  public static enum SecurityLevel
  {
    IMPORTANT,  SYS,    OTHERS,  NOTDECISION;
  }
}
