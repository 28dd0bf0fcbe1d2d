package bark.cleaner.n2.model.event;

/**
 * The name of a package that has been removed, null by default.
 */
public class PackageRemovedEvent {
    public String packageName;
}
