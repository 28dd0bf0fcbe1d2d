package bark.cleaner.n2.model.event;

/**
 * Mutable holder with a single public title field, null by default.
 */
public class TitleHolder {
    public String title;
}
