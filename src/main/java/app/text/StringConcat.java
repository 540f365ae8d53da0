/*
 * Plain string concatenation for ControlClickListener's toasts and TvTouchListener's overlay
 * texts.
 */
package app.text;

public final class StringConcat {

    private StringConcat() {
    }

    public static String joinParts(String prefix, String middle, String suffix) {
        return prefix + middle + suffix;
    }

    public static String formatPercent(int number, String prefix, String suffix) {
        return prefix + number + suffix;
    }
}
