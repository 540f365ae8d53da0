/*
 * Subtitle display modes, each with a code and a label; TvPrefs.getSubtitleMode maps stored codes
 * to these.
 */
package app.channels;


public enum SubtitleMode {
    VI("vi", "Vi\u1ec7t"),
    BILINGUAL("bilingual", "Song ng\u1eef"),
    OFF("off", "T\u1eaft");

    public final String code;
    public final String label;


    SubtitleMode(final String code, final String label) {
        this.code = code;
        this.label = label;
    }
}
