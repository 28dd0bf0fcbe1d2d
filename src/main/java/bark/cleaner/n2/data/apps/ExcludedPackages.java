package bark.cleaner.n2.data.apps;

/**
 * System packages left out of the protected lists; none are.
 */
class ExcludedPackages {
    static final String[] names = {};
}
