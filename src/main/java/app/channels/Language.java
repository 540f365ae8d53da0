/*
 * Supported display languages, each with a short code; EpgProgram.resolveTitle switches on them.
 */
package app.channels;

import app.common.Companions;

public enum Language {
    VI("vi"),
    RM("rm"),
    JA("ja");

    public static final Companions Companion = new Companions(10);
    public final String code;

    Language(String code) {
        this.code = code;
    }
}
