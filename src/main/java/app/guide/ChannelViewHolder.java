/*
 * Pairs a ChannelAdapter with an ItemChannelBinding whose root becomes the holder's view, so
 * binding code can reach both the adapter's state and the row's child views.
 */
package app.guide;

import app.databinding.ItemChannelBinding;

import d1.h0_2;

public final class ChannelViewHolder extends h0_2 {

    public final ChannelAdapter adapter;

    public final ItemChannelBinding binding;

    public ChannelViewHolder(ChannelAdapter channelAdapter, ItemChannelBinding binding) {
        super(binding.root);
        this.adapter = channelAdapter;
        this.binding = binding;
    }
}
