/*
 * Acts as a predicate that is true when a segment ended more than 90 seconds before timeSec; at
 * 200 s, an endSec of 109.9 matches but 110 does not.
 */
package app.player;

/** Lọc segment hết hạn: `{ endSec < timeSec - 90.0 }`. */
public final class ExpiredCueFilter implements kotlin.jvm.functions.Function1 {
    public final double timeSec;
    public ExpiredCueFilter(double timeSec) { this.timeSec = timeSec; }
    @Override public final Object invoke(Object segment) {
        return ((SegmentEntry) segment).endSec < this.timeSec - 90.0;
    }
}
