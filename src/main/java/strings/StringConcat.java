/*
 * Plain string concatenation for ChannelRepository's URLs.
 */
package strings;

public final class StringConcat {

    private StringConcat() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
