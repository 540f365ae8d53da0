/*
 * The toast and overlay texts ControlClickListener and TvTouchListener build by name: plain
 * concatenation (util and strings hold the HashCombiner the other callers import).
 */
package app.text;

public final class HashCombiner {

    private HashCombiner() {
    }

    public static String joinParts(String prefix, String middle, String suffix) {
        return prefix + middle + suffix;
    }

    public static String formatPercent(int number, String prefix, String suffix) {
        return prefix + number + suffix;
    }
}
