/*
 * Plain string concatenation for CdnHostSelector's server labels and ByteOrderedDataInput's
 * messages.
 */
package util;

public final class StringConcat {

    private StringConcat() {
    }

    public static String appendNumber(int number, String prefix) {
        return prefix + number;
    }

    public static String insertNumber(int number, String prefix, String suffix) {
        return prefix + number + suffix;
    }
}
