package bark.cleaner.n2.model.event;

/**
 * The intrusion log has changed.
 */
public class IllegalAccessChangedEvent {
}
