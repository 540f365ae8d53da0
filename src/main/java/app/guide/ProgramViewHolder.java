/*
 * Pairs a ProgramAdapter with a databinding.ItemProgramBinding instance whose root field, a LinearLayout, becomes the holder's
 * root view.
 */
package app.guide;

import androidx.recyclerview.widget.RecyclerView;
import app.databinding.ItemProgramBinding;

public final class ProgramViewHolder extends RecyclerView.ViewHolder {

    public final ProgramAdapter adapter;

    public final ItemProgramBinding binding;

    public ProgramViewHolder(ProgramAdapter programAdapter, ItemProgramBinding binding) {
        super(binding.root);
        this.adapter = programAdapter;
        this.binding = binding;
    }
}
