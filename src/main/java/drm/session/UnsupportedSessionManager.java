/*
 * Fallback manager that never yields a working session. Formats whose r field is set get crypto
 * type 1 and an error session with code 6001. All other formats get crypto type 0 and no session.
 */
package drm.session;

import a0.o_2;

import android.os.Looper;

public final class UnsupportedSessionManager implements SessionManager {
    // Formats carrying DRM data get a session in the error state.
    @Override
    public final A1.i acquireSession(EventDispatcher eventDispatcher, R.o_2 format) {
        if (format.r == null) {
            // A null r means no session is needed, so callers get null instead of an error.
            return null;
        }
        return new A1.i(29, new ErrorCodeException(new k_2(), 6001));
    }

    @Override
    public final int getCryptoType(R.o_2 format) {
        return format.r != null ? 1 : 0;
    }

    @Override
    public final void setPlayer(Looper looper, o_2 playerId) {
    }
}
