package bark.cleaner.n2.model.event;

import bark.cleaner.model.pojo.AppEntry;

/**
 * Holds a new AppEntry made from the given entry, not the entry itself.
 */
public class EntryHolder
{
  public AppEntry entry;
  
  public EntryHolder(AppEntry entry)
  {
    this.entry = new AppEntry(entry);
  }
}
