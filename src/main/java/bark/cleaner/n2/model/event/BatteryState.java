package bark.cleaner.n2.model.event;

/**
 * Carries a battery reading. Percent, charging flag and level come from the constructor; voltage
 * and scale are set by chained setters that return the same object.
 */
public class BatteryState
{
  public boolean charging = false;
  public int level = -1;
  public int percent;
  public int scale;
  public int voltage;
  
  public BatteryState(int percent, boolean charging, int level)
  {
    this.percent = percent;
    this.charging = charging;
    this.level = level;
  }
  
  public BatteryState setVoltage(int voltage)
  {
    this.voltage = voltage;
    return this;
  }

    public int batteryPercent()
  {
    return this.percent;
  }
  
  public BatteryState setScale(int scale)
  {
    this.scale = scale;
    return this;
  }
}
