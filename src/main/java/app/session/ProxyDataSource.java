/*
 * Process-wide state of the stream side: the VIP token that the programme and CID lookups send as
 * vid (set on each channel switch, on sign-in and cleared on sign-out), a label that goes with it,
 * and whether playback started without granted access.
 */
package app.session;

public final class ProxyDataSource {
    public static volatile String sessionLabel = "";
    public static volatile String sessionToken = "";
    public static volatile boolean blocked;

    private ProxyDataSource() {
    }
}
