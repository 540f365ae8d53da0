/*
 * Immutable pair of a string-keyed map of programme lists and a clock offset in milliseconds, with
 * value equality.
 */
package app.channels;

import java.util.HashMap;
import java.util.List;

public final class EpgSnapshot {
    public final HashMap<String, List<EpgProgram>> channels;
    public final long clockOffsetMs;

    public EpgSnapshot(HashMap<String, List<EpgProgram>> channels, long clockOffsetMs) {
        this.channels = channels;
        this.clockOffsetMs = clockOffsetMs;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EpgSnapshot)) return false;
        EpgSnapshot that = (EpgSnapshot) other;
        // HashMap equality compares entries, not insertion order. Two snapshots match when each
        // key maps to an equal list of EpgProgram values in the same order.
        if (!this.channels.equals(that.channels)) return false;
        return this.clockOffsetMs == that.clockOffsetMs;
    }

    @Override
    public int hashCode() {
        int h = channels.hashCode();
        h = h * 31 + Long.hashCode(clockOffsetMs);
        return h;
    }

    @Override
    public String toString() {
        return "EpgSnapshot(channels=" + channels + ", clockOffsetMs=" + clockOffsetMs + ")";
    }
}
