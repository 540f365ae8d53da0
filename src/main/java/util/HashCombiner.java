/*
 * The message building ByteOrderedDataInput calls by this name (package util): plain
 * concatenation, like app.text.HashCombiner.
 */
package util;

public final class HashCombiner {

    private HashCombiner() {
    }

    public static String insertNumber(int number, String prefix, String suffix) {
        return prefix + number + suffix;
    }
}
