/*
 * Contract for acquiring per-format sessions. prepare and release default to no-ops, and
 * UNSUPPORTED_MANAGER is a single shared instance created when the interface initializes.
 */
package drm.session;

import a0.o_2;

import android.os.Looper;

public interface SessionManager {
    UnsupportedSessionManager UNSUPPORTED_MANAGER = new UnsupportedSessionManager();

    A1.i acquireSession(EventDispatcher eventDispatcher, R.o_2 format);

    int getCryptoType(R.o_2 format);

    default void prepare() {
    }

    default void release() {
    }

    void setPlayer(Looper looper, o_2 playerId);
}
