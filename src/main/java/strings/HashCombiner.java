/*
 * The URL building ChannelRepository calls by this name (package strings): plain concatenation,
 * like app.text.HashCombiner and util.HashCombiner.
 */
package strings;

public final class HashCombiner {

    private HashCombiner() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
