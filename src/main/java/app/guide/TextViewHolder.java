/*
 * Keeps a TabAdapter and its common.TextViewBinding binding together, passing the binding's root field, already a
 * TextView, as the holder's root view.
 */
package app.guide;

import androidx.recyclerview.widget.RecyclerView;
import app.common.TextViewBinding;

public final class TextViewHolder extends RecyclerView.ViewHolder {

    public final TabAdapter adapter;

    public final TextViewBinding binding;

    public TextViewHolder(TabAdapter adapter, TextViewBinding binding) {
        super(binding.root);
        this.adapter = adapter;
        this.binding = binding;
    }
}
