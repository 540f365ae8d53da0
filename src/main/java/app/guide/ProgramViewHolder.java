/*
 * Pairs a ProgramAdapter with an I.w_2 binding whose f field, a LinearLayout, becomes the holder's
 * root view.
 */
package app.guide;

import android.widget.LinearLayout;

import d1.h0_2;

public final class ProgramViewHolder extends h0_2 {

    public final ProgramAdapter adapter;

    public final I.w_2 binding;

    public ProgramViewHolder(ProgramAdapter programAdapter, I.w_2 binding) {
        super((LinearLayout) binding.f);
        this.adapter = programAdapter;
        this.binding = binding;
    }
}
