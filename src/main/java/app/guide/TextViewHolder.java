/*
 * Keeps a TabAdapter and its C0.b_2 binding together, passing the binding's g field, cast to
 * TextView, as the holder's root view.
 */
package app.guide;

import android.widget.TextView;

import d1.h0_2;

public final class TextViewHolder extends h0_2 {

    public final TabAdapter adapter;

    public final C0.b_2 binding;

    public TextViewHolder(TabAdapter adapter, C0.b_2 binding) {
        super((TextView) binding.g);
        this.adapter = adapter;
        this.binding = binding;
    }
}
