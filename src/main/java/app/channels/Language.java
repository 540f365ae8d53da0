/*
 * Supported display languages, each with a short code; EpgProgram.resolveTitle switches on them.
 */
package app.channels;


public enum Language {
    VI("vi"),
    RM("rm"),
    JA("ja");

    public final String code;

    Language(String code) {
        this.code = code;
    }
}
