/*
 * Whether the last availability check granted this viewer access: null until a check has answered.
 */
package app.access;

public final class AccessState {
    public static volatile Boolean granted;

    private AccessState() {
    }
}
