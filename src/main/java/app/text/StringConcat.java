/*
 * Plain string concatenation for the labels, messages, toasts and URLs that CdnHostSelector,
 * ByteOrderedDataInput, ControlClickListener, TvTouchListener and ChannelRepository build.
 */
package app.text;

public final class StringConcat {

    private StringConcat() {
    }

    public static String appendNumber(int number, String prefix) {
        return prefix + number;
    }

    public static String insertNumber(int number, String prefix, String suffix) {
        return prefix + number + suffix;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String joinParts(String prefix, String middle, String suffix) {
        return prefix + middle + suffix;
    }
}
