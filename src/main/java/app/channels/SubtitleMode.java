/*
 * Subtitle display modes, each with a code and a label; TvPrefs.getSubtitleMode maps stored codes
 * to these.
 */
package app.channels;

import util.LookupTable;

public enum SubtitleMode {
    VI("vi", "Vi\u1ec7t"),
    BILINGUAL("bilingual", "Song ng\u1eef"),
    OFF("off", "T\u1eaft");

    public final String code;
    public final String label;

    public static final LookupTable lookup = new LookupTable(11);

    SubtitleMode(final String code, final String label) {
        this.code = code;
        this.label = label;
    }
}
