package bark.cleaner.n2.model.event;

/**
 * Posted after an app has been added to the locker list.
 */

public class LockerAppsChangedEvent {
}
