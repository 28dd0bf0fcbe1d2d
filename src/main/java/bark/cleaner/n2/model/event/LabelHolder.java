package bark.cleaner.n2.model.event;

/**
 * Mutable holder with a single public label field, null by default.
 */
public class LabelHolder {
    public String label;
}
