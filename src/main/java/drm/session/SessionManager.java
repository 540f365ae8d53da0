/*
 * Contract for acquiring per-format sessions. prepare and release default to no-ops, and
 * UNSUPPORTED_MANAGER is a single shared instance created when the interface initializes.
 */
package drm.session;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;

import android.os.Looper;

public interface SessionManager {
    UnsupportedSessionManager UNSUPPORTED_MANAGER = new UnsupportedSessionManager();

    DrmSession acquireSession(DrmSessionEventListener.EventDispatcher eventDispatcher, Format format);

    int getCryptoType(Format format);

    default void prepare() {
    }

    default void release() {
    }

    void setPlayer(Looper looper, PlayerId playerId);
}
