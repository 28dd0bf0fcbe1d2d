package bark.cleaner.n2.model.event;

/**
 * Carries one long-press flag, false by default; its setter returns this for chaining.
 */
public class LongPressState {
    public boolean longPress = false;

    public LongPressState setLongPress(boolean longPress) {
        this.longPress = longPress;
        return this;
    }
}
