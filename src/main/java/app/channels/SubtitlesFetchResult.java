/*
 * Carries the outcome of a subtitle fetch: success flag, status code, retry delay in milliseconds,
 * a reason and the cue list. Equality and hashing cover all five values.
 */
package app.channels;

import java.util.List;

public final class SubtitlesFetchResult {

    public final boolean ok;
    /**
     * Always set from the List parameter of the constructor, so equals and
     * hashCode use the list's own equality.
     */
    public final List<SubtitleCue> cues;
    public final long retryAfterMs;
    public final String reason;
    public final int statusCode;

    /**
     * Nothing is validated: a failed result still needs non-null reason and cues, since equals and
     * hashCode call methods on both.
     */
    public SubtitlesFetchResult(final boolean ok, final int statusCode, final long retryAfterMs, final String reason, final List cues) {
        super();
        this.ok = ok;
        this.statusCode = statusCode;
        this.retryAfterMs = retryAfterMs;
        this.reason = reason;
        this.cues = cues;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SubtitlesFetchResult)) {
            return false;
        }
        if (this.ok != ((SubtitlesFetchResult)other).ok) {
            return false;
        }
        if (this.statusCode != ((SubtitlesFetchResult)other).statusCode) {
            return false;
        }
        if (this.retryAfterMs != ((SubtitlesFetchResult)other).retryAfterMs) {
            return false;
        }
        if (!this.reason.equals(((SubtitlesFetchResult)other).reason)) {
            return false;
        }
        if (!this.cues.equals(((SubtitlesFetchResult)other).cues)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the five values with the 31 multiplier in the same order equals checks them.
        return (((Boolean.hashCode(this.ok) * 31 + Integer.hashCode(this.statusCode)) * 31 + Long.hashCode(this.retryAfterMs)) * 31 + this.reason.hashCode()) * 31 + this.cues.hashCode();
    }

    @Override
    public final String toString() {
        return "SubtitlesFetchResult(ok=" + this.ok + ", statusCode=" + this.statusCode + ", retryAfterMs=" + this.retryAfterMs + ", reason=" + this.reason + ", cues=" + this.cues + ")";
    }
}
