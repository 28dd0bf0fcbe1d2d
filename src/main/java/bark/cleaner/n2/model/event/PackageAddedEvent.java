package bark.cleaner.n2.model.event;

/**
 * The name of a package that has been added, null by default.
 */
public class PackageAddedEvent {
    public String packageName;
}
