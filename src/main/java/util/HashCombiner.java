/*
 * The label and message building CdnHostSelector and ByteOrderedDataInput call by this name
 * (package util): plain concatenation, like app.text.HashCombiner.
 */
package util;

public final class HashCombiner {

    private HashCombiner() {
    }

    public static String appendNumber(int number, String prefix) {
        return prefix + number;
    }

    public static String insertNumber(int number, String prefix, String suffix) {
        return prefix + number + suffix;
    }
}
