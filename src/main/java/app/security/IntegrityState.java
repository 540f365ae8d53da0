/*
 * The app's integrity verdict (NativeCoreBridge.verifyIntegrity), taken once per process by
 * JptvApplication; null until then.
 */
package app.security;

public final class IntegrityState {
    public static volatile Boolean result;

    private IntegrityState() {
    }
}
