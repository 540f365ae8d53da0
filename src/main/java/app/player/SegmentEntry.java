/*
 * Holds one decoded subtitle segment as an immutable value, compared and hashed on all five
 * fields; SubtitleManager builds it and keeps it in activeCues.
 */
package app.player;

import java.util.List;

/**
 * Một HLS subtitle segment đã giải mã:
 *  - [segTok]   khoá segment, dùng để dedupe
 *  - [startSec] giây video tuyệt đối: lúc segment bắt đầu phát
 *  - [endSec]   giây video tuyệt đối: mốc segment được giữ tới
 *  - [cues]     các dòng phụ đề (start/end tương đối với startSec)
 *  - [reason]   trạng thái tải ("ok", "loading", ...)
 *
 * `equals/hashCode` dựa trên mọi field.
 */
public final class SegmentEntry {
    public final String segTok; public final double startSec, endSec;
    public final List cues; public final String reason;
    public SegmentEntry(String segTok, double startSec, double endSec,
                        List cues, String reason) {
        // Only segTok is checked for null; the other fields are stored unchecked.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(segTok, "segTok");
        this.segTok = segTok;
        this.startSec = startSec;
        this.endSec = endSec;
        this.cues = cues;
        this.reason = reason;
    }
    public String toString() {
        return "SegmentEntry(segTok=" + (Object) this.segTok
                + ", startSec=" + (Object) this.startSec
                + ", endSec=" + (Object) this.endSec
                + ", cues=" + this.cues + ", reason=" + (Object) this.reason + ")";
    }
    public int hashCode() {
        int r = this.segTok.hashCode();
        r = r * 31 + Double.hashCode(this.startSec);
        r = r * 31 + Double.hashCode(this.endSec);
        r = r * 31 + this.cues.hashCode();
        // cues and reason must be non-null for hashCode, because their hashCode is called
        // directly.
        r = r * 31 + this.reason.hashCode();
        return r;
    }
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SegmentEntry)) return false;
        SegmentEntry that = (SegmentEntry) obj;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.segTok, that.segTok)) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Double.hashCode.
        if (Double.compare(this.startSec, that.startSec) != 0) return false;
        if (Double.compare(this.endSec, that.endSec) != 0) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.cues, that.cues)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.reason, that.reason)) return false;
        return true;
    }
}
