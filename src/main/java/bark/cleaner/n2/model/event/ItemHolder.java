package bark.cleaner.n2.model.event;

import bark.cleaner.model.pojo.TrafficStats2;

public class ItemHolder
{
  public TrafficStats2 item;
  
  public ItemHolder(TrafficStats2 item)
  {
    this.item = item;
  }
}
