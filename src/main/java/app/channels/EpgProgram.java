/*
 * One scheduled programme: start and end times in milliseconds, a raw title and description, and
 * optional vi and rm variants. resolveTitle picks the title for a Language. It prefers the
 * programme's own translated field, then the entry a shared map holds for the raw title, and
 * finally the raw title itself.
 */
package app.channels;

import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class EpgProgram {
    public final long startMs;
    public final long endMs;
    public final String titleRaw;
    public final String descRaw;
    public final String titleVi;
    public final String titleRm;
    public final String descVi;

    public EpgProgram(long startMs, long endMs, String titleRaw, String descRaw,
                      String titleVi, String titleRm, String descVi) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.titleRaw = titleRaw;
        this.descRaw = descRaw;
        this.titleVi = titleVi;
        this.titleRm = titleRm;
        this.descVi = descVi;
    }

    /**
     * titleTrMap is keyed by titleRaw and must be non-null; when it has no entry for the title,
     * the map step is simply skipped.
     */
    public String resolveTitle(Language lang, Map<String, EpgTitleTr> titleTrMap) {
        String raw = titleRaw;
        EpgTitleTr tr = titleTrMap.get(raw);
        switch (lang) {
            case VI: {
                // For example, if isBlank rejects titleVi and the map has an entry for titleRaw, that
                // entry's vi is used. If it is null or isBlank rejects it too, the raw title is
                // returned.
                String resolved = !StringsKt.isBlank(titleVi) ? titleVi : (tr != null ? tr.vi : null);
                String v = resolved != null ? resolved : "";
                return !StringsKt.isBlank(v) ? v : raw;
            }
            case RM: {
                String resolved = !StringsKt.isBlank(titleRm) ? titleRm : (tr != null ? tr.rm : null);
                String v = resolved != null ? resolved : "";
                return !StringsKt.isBlank(v) ? v : raw;
            }
            // JA ignores both translated fields and the map entry.
            case JA:
                return raw;
            // Only reachable if Language gains a constant that the cases above do not handle.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EpgProgram)) return false;
        EpgProgram that = (EpgProgram) other;
        if (this.startMs != that.startMs) return false;
        if (this.endMs != that.endMs) return false;
        if (!Intrinsics.areEqual(this.titleRaw, that.titleRaw)) return false;
        if (!Intrinsics.areEqual(this.descRaw, that.descRaw)) return false;
        if (!Intrinsics.areEqual(this.titleVi, that.titleVi)) return false;
        if (!Intrinsics.areEqual(this.titleRm, that.titleRm)) return false;
        if (!Intrinsics.areEqual(this.descVi, that.descVi)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // All five string fields are dereferenced, so none of them may be null here.
        int h = Long.hashCode(startMs);
        h = h * 31 + Long.hashCode(endMs);
        h = h * 31 + titleRaw.hashCode();
        h = h * 31 + descRaw.hashCode();
        h = h * 31 + titleVi.hashCode();
        h = h * 31 + titleRm.hashCode();
        h = h * 31 + descVi.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "EpgProgram(startMs=" + startMs + ", endMs=" + endMs + ", titleRaw=" + titleRaw
                + ", descRaw=" + descRaw + ", titleVi=" + titleVi + ", titleRm=" + titleRm
                + ", descVi=" + descVi + ")";
    }
}
