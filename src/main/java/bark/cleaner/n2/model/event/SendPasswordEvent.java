package bark.cleaner.n2.model.event;

/**
 * The cover view's forgotten-password button was pressed.
 */
public class SendPasswordEvent {
    public final android.view.View view;

    public SendPasswordEvent(android.view.View view) {
        this.view = view;
    }
}
