package bark.cleaner.n2.util;

public class ScanTypeUtil {
    /** Whether all the bits of flag are set in type. */
    public static boolean typeMatch(int type, int flag) {
        return (type & flag) == flag;
    }
}
