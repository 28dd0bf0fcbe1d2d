/*
 * An empty event class; only its type carries meaning.
 */
package bark.cleaner.n2.model.event;

public class ScreenOffEvent {
}
