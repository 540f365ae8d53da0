/*
 * Constants shared by the HTTP clients.
 */
package app.session;

public final class SessionConfig {
    public static final String CLIENT_TAG = "jptv-tv";

    private SessionConfig() {
    }
}
