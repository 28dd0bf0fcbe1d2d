package bark.cleaner.n2.model.event;

/**
 * Posted after a new lock code and type have been saved.
 */
public class LockSettingsChangedEvent {
}
