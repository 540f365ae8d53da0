/*
 * Holds one subtitle cue: a start and end time with Japanese and Vietnamese text, compared and
 * hashed by all four values.
 */
package app.channels;

import kotlin.jvm.internal.Intrinsics;

public final class SubtitleCue {

    public final String textJa;
    public final String textVi;
    public final double end;
    public final double start;

    /**
     * The Japanese text comes before the Vietnamese text, both as parameters and in equals,
     * hashCode and toString.
     */
    public SubtitleCue(final double start, final double end, final String ja, final String vi) {
        super();
        this.start = start;
        this.end = end;
        this.textJa = ja;
        this.textVi = vi;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SubtitleCue)) {
            return false;
        }
        if (Double.compare(this.start, ((SubtitleCue)other).start) != 0) {
            return false;
        }
        if (Double.compare(this.end, ((SubtitleCue)other).end) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(this.textJa, ((SubtitleCue)other).textJa)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.textVi, ((SubtitleCue)other).textVi)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Both text fields are dereferenced here, so hashing needs non-null texts even though
        // equals tolerates null.
        return ((Double.hashCode(this.start) * 31 + Double.hashCode(this.end)) * 31 + this.textJa.hashCode()) * 31 + this.textVi.hashCode();
    }

    @Override
    public final String toString() {
        return "SubtitleCue(start=" + this.start + ", end=" + this.end + ", ja=" + this.textJa + ", vi=" + this.textVi + ")";
    }
}
