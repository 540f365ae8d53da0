/*
 * Orders subtitle segments by their start time, earliest first, so that SubtitleManager.addSegment
 * keeps the newest entries when it trims the sorted list. The int is the kind of the merged
 * comparator; SubtitleManager passes 1, the only kind there is.
 */
package app.common;

import app.player.SegmentEntry;

import java.util.Comparator;

public final class OrderComparator implements Comparator<SegmentEntry> {
    public final int kind;

    public OrderComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(SegmentEntry a, SegmentEntry b) {
        return Double.compare(a.startSec, b.startSec);
    }
}
