package bark.cleaner.n2.model.event;

/**
 * The recovery e-mail was set from the cover view.
 */
public class EmailSetEvent {
    public final Object source;

    public EmailSetEvent(Object source) {
        this.source = source;
    }
}
