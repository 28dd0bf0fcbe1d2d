package bark.cleaner.n2.model.event;

/**
 * Posted by DateManager when the calendar day changes.
 */
public class OneDayChangeEvent {
}
