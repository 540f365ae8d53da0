/*
 * Orders subtitle segments by their start time, earliest first, so that SubtitleManager.addSegment
 * keeps the newest entries when it trims the sorted list.
 */
package app.common;

import app.player.SegmentEntry;

import java.util.Comparator;

public final class OrderComparator implements Comparator<SegmentEntry> {
    @Override
    public int compare(SegmentEntry a, SegmentEntry b) {
        return Double.compare(a.startSec, b.startSec);
    }
}
