/*
 * Pairs a ChannelAdapter with an ItemChannelBinding whose root becomes the holder's view, so
 * binding code can reach both the adapter's state and the row's child views.
 */
package app.guide;

import app.databinding.ItemChannelBinding;

import androidx.recyclerview.widget.RecyclerView;

public final class ChannelViewHolder extends RecyclerView.ViewHolder {

    public final ChannelAdapter adapter;

    public final ItemChannelBinding binding;

    public ChannelViewHolder(ChannelAdapter channelAdapter, ItemChannelBinding binding) {
        super(binding.root);
        this.adapter = channelAdapter;
        this.binding = binding;
    }
}
