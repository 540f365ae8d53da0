/*
 * Fallback manager that never yields a working session. Formats whose drmInitData is set get crypto
 * type 1 and an error session with code 6001. All other formats get crypto type 0 and no session.
 */
package drm.session;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.ErrorStateDrmSession;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;

import android.os.Looper;

public final class UnsupportedSessionManager implements SessionManager {
    // Formats carrying DRM data get a session in the error state.
    @Override
    public final DrmSession acquireSession(DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
        if (format.drmInitData == null) {
            // A null drmInitData means no session is needed, so callers get null instead of an error.
            return null;
        }
        return new ErrorStateDrmSession(new DrmSession.DrmSessionException(new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME), 6001));
    }

    @Override
    public final int getCryptoType(Format format) {
        return format.drmInitData != null ? 1 : 0;
    }

    @Override
    public final void setPlayer(Looper looper, PlayerId playerId) {
    }
}
