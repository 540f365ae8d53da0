/*
 * Translated vi and rm titles for one raw EPG title, looked up by EpgProgram.resolveTitle.
 */
package app.channels;

import kotlin.jvm.internal.Intrinsics;

public final class EpgTitleTr {
    public final String vi;
    public final String rm;

    public EpgTitleTr(String vi, String rm) {
        this.vi = vi;
        this.rm = rm;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EpgTitleTr)) return false;
        EpgTitleTr that = (EpgTitleTr) other;
        if (!Intrinsics.areEqual(this.vi, that.vi)) return false;
        if (!Intrinsics.areEqual(this.rm, that.rm)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Both fields are dereferenced, so hashCode needs them non-null, although resolveTitle
        // copes with a null vi or rm.
        int h = vi.hashCode();
        h = h * 31 + rm.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "EpgTitleTr(vi=" + vi + ", rm=" + rm + ")";
    }
}
