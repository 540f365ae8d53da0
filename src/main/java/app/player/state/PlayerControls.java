/*
 * Decides seek targets and answers queries about the current media entry through the D_2 view of
 * this object and a state object chosen at construction. The query methods read timeline entries
 * using state as an S_2. The seek methods compute a target index and position and pass them to the
 * abstract seekInternal, which subclasses implement, and call seekToDefaultFallback when no target
 * applies.
 */
package app.player.state;

import R.N_2;
import R.Q_2;
import R.S_2;
import R.T_2;

import U.y_2;

import Z.D_2;
import Z.a0_2;

import androidx.lifecycle.n_2;
import androidx.lifecycle.t_2;

import j0.A_2;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicReference;

import r0.F_2;

/**
 * Methods that cast this to D_2 need the concrete object to be a D_2, and the timeline reads also
 * need state to be an S_2, which only kind 1 creates; otherwise the casts throw
 * ClassCastException.
 */
public abstract class PlayerControls implements N_2 {
    public final Object state;

    /**
     * Kind 1 gives an S_2, kind 2 an empty AtomicReference, and every other value, including 0, an
     * empty LinkedHashMap.
     */
    public PlayerControls(int kind) {
        switch (kind) {
            case 1:
                state = new S_2();
                return;
            case 2:
                state = new AtomicReference<>(null);
                return;
            default:
                state = new LinkedHashMap<>();
                return;
        }
    }

    /**
     * When y().p() is true this returns the constant -9223372036854775807; otherwise the m field
     * of the entry for index u() is passed to y_2.W.
     */
    public long getDuration() {
        D_2 mediaItem = (D_2) this;
        T_2 timeline = mediaItem.y();
        return timeline.p() ? -9223372036854775807L : y_2.W(timeline.m(mediaItem.u(), (S_2) this.state, 0L).m);
    }

    /**
     * Makes no seekInternal call; it only invokes W() on the D_2 view of this object.
     */
    public void seekToDefaultFallback() {
        ((D_2) this).W();
    }

    public boolean isCommandAvailable(int i) {
        D_2 mediaItem = (D_2) this;
        mediaItem.W();
        return mediaItem.N.a.a.get(i);
    }

    /**
     * Like the two methods below, returns false when y().p() is true and otherwise reads one part
     * of the entry for u(): the i field here, a() and h below.
     */
    public boolean isCurrentMediaItemDynamic() {
        D_2 mediaItem = (D_2) this;
        T_2 timeline = mediaItem.y();
        return !timeline.p() && timeline.m(mediaItem.u(), (S_2) this.state, 0L).i;
    }

    public boolean isCurrentMediaItemSeekable() {
        D_2 mediaItem = (D_2) this;
        T_2 timeline = mediaItem.y();
        return !timeline.p() && timeline.m(mediaItem.u(), (S_2) this.state, 0L).a();
    }

    public boolean isCurrentMediaItemLive() {
        D_2 mediaItem = (D_2) this;
        T_2 timeline = mediaItem.y();
        return !timeline.p() && timeline.m(mediaItem.u(), (S_2) this.state, 0L).h;
    }

    /**
     * True only when C() returns 3, B() is true and g0.n is 0 after W() runs.
     */
    public boolean isPlaying() {
        D_2 mediaItem = (D_2) this;
        if (mediaItem.C() == 3 && mediaItem.B()) {
            mediaItem.W();
            if (mediaItem.g0.n == 0) {
                return true;
            }
        }
        return false;
    }

    public void seekToPrevious() {
        D_2 mediaItem = (D_2) this;
        if (!mediaItem.y().p() && !mediaItem.F()) {
            T_2 timeline = mediaItem.y();
            int index;
            if (timeline.p()) {
                index = -1;
            } else {
                int current = mediaItem.u();
                mediaItem.W();
                int repeatMode = mediaItem.F;
                // A repeat value of 1 is passed to e as 0 and every other value passes unchanged,
                // so F=1 gives 0 and F=2 gives 2.
                int mode = repeatMode == 1 ? 0 : repeatMode;
                mediaItem.W();
                index = timeline.e(current, mode, mediaItem.G);
            }
            // index and target come from the same e call with the same arguments: -1 means no
            // target, a target equal to u() is passed with repeatCurrent true, and any other
            // target with false.
            if (index != -1) {
                T_2 timeline2 = mediaItem.y();
                int target;
                if (timeline2.p()) {
                    target = -1;
                } else {
                    int current = mediaItem.u();
                    mediaItem.W();
                    int repeatMode = mediaItem.F;
                    int mode = repeatMode == 1 ? 0 : repeatMode;
                    mediaItem.W();
                    target = timeline2.e(current, mode, mediaItem.G);
                }
                if (target == -1) {
                    seekToDefaultFallback();
                } else if (target == mediaItem.u()) {
                    seekInternal(mediaItem.u(), -9223372036854775807L, true);
                } else {
                    seekInternal(target, -9223372036854775807L, false);
                }
            } else if (isCurrentMediaItemSeekable() && isCurrentMediaItemDynamic()) {
                seekInternal(mediaItem.u(), -9223372036854775807L, false);
            } else {
                seekToDefaultFallback();
            }
            return;
        }
        seekToDefaultFallback();
    }

    /**
     * The position is w() plus offsetMs, capped by the duration unless it equals
     * -9223372036854775807, then raised to at least 0: w()=5000 with offset -8000 gives 0, and
     * w()=55000 with offset 10000 and duration 60000 gives 60000.
     */
    public void seekTo(int command, long offsetMs) {
        D_2 mediaItem = (D_2) this;
        long position = mediaItem.w() + offsetMs;
        mediaItem.W();
        long duration;
        // When F() is true the cap comes from n.a with g0.b's b and c fields, after g is called
        // with g0.b.a and n; otherwise getDuration() supplies it.
        if (mediaItem.F()) {
            a0_2 playerState = mediaItem.g0;
            A_2 mediaPeriodId = playerState.b;
            playerState.a.g(mediaPeriodId.a, mediaItem.n);
            duration = y_2.W(mediaItem.n.a(mediaPeriodId.b, mediaPeriodId.c));
        } else {
            duration = mediaItem.getDuration();
        }
        if (duration != -9223372036854775807L) {
            position = Math.min(position, duration);
        }
        seekInternal(mediaItem.u(), Math.max(position, 0L), false);
    }

    /**
     * Uses k in place of e with the same repeat mapping; for a seekable item that is not live, it
     * moves to the next index, or runs the fallback when there is none.
     */
    public void seekToNext() {
        D_2 mediaItem = (D_2) this;
        if (!mediaItem.y().p() && !mediaItem.F()) {
            T_2 timeline = mediaItem.y();
            int index;
            if (timeline.p()) {
                index = -1;
            } else {
                int current = mediaItem.u();
                mediaItem.W();
                int repeatMode = mediaItem.F;
                int mode = repeatMode == 1 ? 0 : repeatMode;
                mediaItem.W();
                index = timeline.k(current, mode, mediaItem.G);
            }
            boolean hasTarget = index != -1;
            if (isCurrentMediaItemSeekable() && !isCurrentMediaItemLive()) {
                if (hasTarget) {
                    T_2 timeline2 = mediaItem.y();
                    int target;
                    if (timeline2.p()) {
                        target = -1;
                    } else {
                        int current = mediaItem.u();
                        mediaItem.W();
                        int repeatMode = mediaItem.F;
                        int mode = repeatMode == 1 ? 0 : repeatMode;
                        mediaItem.W();
                        target = timeline2.k(current, mode, mediaItem.G);
                    }
                    if (target == -1) {
                        seekToDefaultFallback();
                    } else if (target == mediaItem.u()) {
                        seekInternal(mediaItem.u(), -9223372036854775807L, true);
                    } else {
                        seekInternal(target, -9223372036854775807L, false);
                    }
                } else {
                    seekToDefaultFallback();
                }
            } else {
                // For items that are not seekable, or are live, it moves to the next index only
                // when w() is at most the w field; otherwise it calls seekInternal on u() with
                // position 0.
                if (hasTarget) {
                    long position = mediaItem.w();
                    mediaItem.W();
                    if (position <= mediaItem.w) {
                        T_2 timeline3 = mediaItem.y();
                        int target;
                        if (timeline3.p()) {
                            target = -1;
                        } else {
                            int current = mediaItem.u();
                            mediaItem.W();
                            int repeatMode = mediaItem.F;
                            int mode = repeatMode == 1 ? 0 : repeatMode;
                            mediaItem.W();
                            target = timeline3.k(current, mode, mediaItem.G);
                        }
                        if (target == -1) {
                            seekToDefaultFallback();
                            return;
                        }
                        if (target == mediaItem.u()) {
                            seekInternal(mediaItem.u(), -9223372036854775807L, true);
                            return;
                        }
                        seekInternal(target, -9223372036854775807L, false);
                        return;
                    }
                }
                seekInternal(mediaItem.u(), 0L, false);
            }
            return;
        }
        seekToDefaultFallback();
    }

    public PlayerControls(F_2 state) {
        this.state = state;
    }

    public abstract void register(t_2 listener);

    public abstract n_2 getState();

    public abstract void unregister(t_2 listener);

    /**
     * Receives the chosen index, either a concrete position or -9223372036854775807, and whether
     * the target equals the current u() index.
     */
    public abstract void seekInternal(int index, long positionMs, boolean repeatCurrent);
}
