/*
 * Specializes the k.x_2 popup for two menu cases, picked by the constructor and recorded in mode,
 * which c() later reads. Mode 0, for a k.F_2 menu, may set its anchor from the parent. Mode 1, for
 * a k.n_2 menu, sets f instead. Both hand the parent's B as callback h to the inner popup i when
 * one exists.
 */
package app.views;

import android.content.Context;
import android.view.View;

public final class OverflowMenuPopup extends k.x_2 {
    public final int mode;
    public final l.k_2 parent;

    public OverflowMenuPopup(l.k_2 parent, Context context, k.F_2 menu, View view) {
        super(2130968610, context, view, menu, false);
        this.mode = 0;
        this.parent = parent;
        // When menu.A.f() is false, the anchor e becomes parent.n, or parent.m if n is null.
        if (!menu.A.f()) {
            View view2 = parent.n;
            this.e = view2 == null ? (View) parent.m : view2;
        }
        this.h = parent.B;
        d0.c_2 callback = (d0.c_2) this.h;
        k.z_2 popup = this.i;
        // i may be null at this point; h is kept in any case.
        if (popup != null) {
            popup.k(callback);
        }
    }

    @Override
    public final void c() {
        // Mode 1 also calls c(true) on the parent's current menu, if any; each mode clears its own
        // parent reference before the base cleanup.
        switch (this.mode) {
            case 0:
                this.parent.y = null;
                super.c();
                break;
            default:
                k.n_2 menu = this.parent.h;
                if (menu != null) {
                    menu.c(true);
                }
                this.parent.x = null;
                super.c();
                break;
        }
    }

    public OverflowMenuPopup(l.k_2 parent, Context context, k.n_2 menu, View view) {
        super(2130968610, context, view, menu, true);
        this.mode = 1;
        this.parent = parent;
        this.f = 8388613;
        this.h = parent.B;
        d0.c_2 callback = (d0.c_2) this.h;
        k.z_2 popup = this.i;
        if (popup != null) {
            popup.k(callback);
        }
    }
}
