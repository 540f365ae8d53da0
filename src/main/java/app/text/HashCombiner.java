/*
 * The string building that the code's messages and labels call by name: plain concatenation.
 */
package app.text;

public final class HashCombiner {

    private HashCombiner() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String appendNumber(int number, String prefix) {
        return prefix + number;
    }

    public static String joinParts(String prefix, String middle, String suffix) {
        return prefix + middle + suffix;
    }

    public static String formatPercent(int number, String prefix, String suffix) {
        return prefix + number + suffix;
    }
}
