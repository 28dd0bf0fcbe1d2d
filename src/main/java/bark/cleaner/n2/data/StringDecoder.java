package bark.cleaner.n2.data;

/**
 * Stand-in: the app's encoded package table is not decoded here. decode always fails, so
 * AppListProvider keeps no decoded names (as its comments say it does when decoding fails).
 */
public class StringDecoder {
    public static byte[] decode(byte[] encoded) {
        throw new UnsupportedOperationException("no decoder");
    }
}
