/*
 * Serves as one callback whose body is picked by kind: 0 matches segments sharing target's segTok,
 * 1 maps a RecyclerView child index to a TextView or null, 2 matches weak references that are
 * cleared or point to target, and any other kind gives null.
 */
package app.player;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calretec.jptv.ui.TvGlassLinearLayout;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Function1 dùng chung cho nhiều lambda; chọn thân hàm theo `kind`.
 */
public final class DispatchFunction implements kotlin.jvm.functions.Function1 {
    public final int kind; public final Object target;
    public DispatchFunction(int kind, Object target) { this.kind = kind; this.target = target; }
    @Override public final Object invoke(Object arg) {
        switch (kind) {
            // addSegment uses this to drop the existing entry with the same token before adding
            // the new one.
            case 0: return kotlin.jvm.internal.Intrinsics.areEqual(((SegmentEntry) arg).segTok,
                    ((SegmentEntry) target).segTok);      // SubtitleManager.addSegment
            case 1: { int i = (Integer) arg; View c = ((RecyclerView) target).getChildAt(i);
                return c instanceof TextView ? (TextView) c : null; }
            case 2: { WeakReference<?> wr = (WeakReference<?>) arg;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(wr, "it");
                // A cleared reference counts as a match as well as one that points to target.
                return wr.get() == null ? Boolean.TRUE : wr.get() == (TvGlassLinearLayout) target; }  // TvGlassLinearLayout
        }
        return null;
    }
}
