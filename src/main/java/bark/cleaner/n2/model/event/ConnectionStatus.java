/*
 * Wraps one ConnectResult; the FAIL default is replaced by the constructor's value.
 */
package bark.cleaner.n2.model.event;

public class ConnectionStatus
{
  public ConnectResult status = ConnectResult.FAIL;
  
  public ConnectionStatus(ConnectResult status)
  {
    this.status = status;
  }
  
  public static enum ConnectResult
  {
    SUCCCESS,
    FAIL,
    HANGON,
    UNCONNECTED;
  }
}
