/*
 * An empty class with no state; only its type carries meaning.
 */
package bark.cleaner.n2.model.event;

public class MarkerDelta {
}
