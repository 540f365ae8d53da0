/*
 * Shows the channel list held in this.getCurrentList() as rows: getItemCount() gives the count, onCreateViewHolder() inflates and checks a
 * row, and onBindViewHolder() fills it from one ChannelItem. How a row looks depends on shared state: activeCid
 * marks the playing row as selected and recolours its name, and selectedCids shows a mark.
 * setActive replaces both and tells observers which rows to refresh. programTitleFor is called during
 * binding to produce each subtitle, while a row tap passes the channel to onItemPlay through
 * ActionClickListener kind 1.
 */
package app.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.channels.ChannelItem;
import app.channels.ChannelSignal;
import app.databinding.ItemChannelBinding;
import app.alvedex.ui.MainCallback;
import com.calretec.jptv.R;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import androidx.core.content.ContextCompat;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ChannelAdapter extends ListAdapter<ChannelItem, ChannelViewHolder> {

    public final MainCallback programTitleFor;
    public final MainCallback onItemPlay;
    public String activeCid;
    public Set selectedCids;

    public ChannelAdapter(MainCallback programTitleFor, MainCallback onItemPlay) {
        super(new ChannelDiffCallback());
        this.programTitleFor = programTitleFor;
        this.onItemPlay = onItemPlay;
        // Starts with no active cid and kotlin.collections.emptySet as the selection until setActive is called.
        this.activeCid = "";
        this.selectedCids = java.util.Collections.emptySet();
    }

    @Override
    public int getItemCount() {
        return getCurrentList().size();
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        Object objItem = getItem(position);
        ChannelItem channel = (ChannelItem) objItem;
        ItemChannelBinding binding = holder.binding;
        Context context = binding.root.getContext();
        ChannelAdapter channelAdapter = holder.adapter;
        String activeCid = channelAdapter.activeCid;
        String cid = channel.cid;
        // State is read from holder.adapter, so the row reflects the activeCid and selectedCids of
        // the adapter that created the holder.
        boolean isActive = Intrinsics.areEqual(cid, activeCid);
        boolean isSelected = channelAdapter.selectedCids.contains(cid);
        View root = binding.root;
        root.setSelected(isActive);
        binding.number.setText(channel.chNum);
        TextView nameView = binding.name;
        TextEllipsizer.setEllipsizedText(nameView, channel.name, 1);
        // 0 is View.VISIBLE and 8 is View.GONE, so a hidden badge or mark takes no space.
        binding.vipBadge.setVisibility(channel.vip ? View.VISIBLE : View.GONE);
        binding.selectedMark.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        // programTitleFor returns the subtitle text for this channel. If the result after kotlin.text.trim is
        // empty, channel.category is shown instead.
        String subtitle = StringsKt.trim((String) channelAdapter.programTitleFor.invoke(channel)).toString();
        TextEllipsizer.setEllipsizedText(binding.subtitle, subtitle.length() == 0 ? channel.category : subtitle, 1);
        nameView.setTextColor(ContextCompat.getColorStateList(context, isActive ? R.color.channel_name_active : R.color.channel_name_inactive));
        String logoUrl = channel.resolveLogoUrl();
        ImageView logo = binding.logo;
        if (logoUrl.length() > 0) {
            // load the channel logo asynchronously into the image view
            ImageLoader imageLoader = Coil.imageLoader(logo.getContext());
            ImageRequest.Builder request = new ImageRequest.Builder(logo.getContext());
            request.data(logoUrl);
            request.target(logo);
            request.crossfade(false);
            imageLoader.enqueue(request.build());
        } else {
            // Clearing the drawable means a reused row never keeps the logo from an earlier bind.
            logo.setImageDrawable(null);
        }
        ChannelSignal signal = channel.liveSignal;
        ImageView signalIcon = binding.signalIcon;
        if (signal != null) {
            signalIcon.setVisibility(View.VISIBLE);
            // Ordinal 0 uses a tint list with no colour filter, ordinals 1 and 2 use a colour
            // filter with no tint list, and any other ordinal throws kotlin.NoWhenBranchMatchedException. Each branch resets the
            // other styling because the icon may keep it from an earlier bind.
            int ordinal = signal.level.ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        throw new NoWhenBranchMatchedException();
                    }
                    signalIcon.setImageResource(R.drawable.ic_signal_weak);
                    signalIcon.setImageTintList(null);
                    signalIcon.setColorFilter(context.getColor(R.color.signal_weak));
                } else {
                    signalIcon.setImageResource(R.drawable.ic_signal_medium);
                    signalIcon.setImageTintList(null);
                    signalIcon.setColorFilter(context.getColor(R.color.signal_medium));
                }
            } else {
                signalIcon.setImageResource(R.drawable.ic_signal_strong);
                signalIcon.clearColorFilter();
                signalIcon.setImageTintList(ContextCompat.getColorStateList(context, R.color.signal_strong_tint));
            }
        } else {
            // 4 is View.INVISIBLE, so the icon keeps its space and the row layout does not shift
            // when a channel has no signal.
            signalIcon.setVisibility(View.INVISIBLE);
        }
        // A new listener is set on each bind, so a tap always plays the channel currently shown in
        // this row.
        root.setOnClickListener(new ActionClickListener(channelAdapter, 1, channel));
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false);
        // i tracks the id being looked up, so the exception names the first child view missing
        // from the inflated layout.
        int i = R.id.selectedMark;
        ImageView selectedMark = (ImageView) view.findViewById(R.id.selectedMark);
        if (selectedMark != null) {
            i = R.id.logo;
            ImageView logo = (ImageView) view.findViewById(R.id.logo);
            if (logo != null) {
                i = R.id.signalIcon;
                ImageView signalIcon = (ImageView) view.findViewById(R.id.signalIcon);
                if (signalIcon != null) {
                    i = R.id.subtitle;
                    TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
                    if (subtitle != null) {
                        i = R.id.name;
                        TextView name = (TextView) view.findViewById(R.id.name);
                        if (name != null) {
                            i = R.id.number;
                            TextView number = (TextView) view.findViewById(R.id.number);
                            if (number != null) {
                                i = R.id.vipBadge;
                                TextView vipBadge = (TextView) view.findViewById(R.id.vipBadge);
                                if (vipBadge != null) {
                                    ItemChannelBinding binding = new ItemChannelBinding((LinearLayout) view, selectedMark,
                                            logo, signalIcon, subtitle, name, number, vipBadge);
                                    return new ChannelViewHolder(this, binding);
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public final int indexOfCid(String cid) {
        Intrinsics.checkNotNullParameter(cid, "cid");
        // Scans the current list in order and returns the index of the first matching cid, or -1
        // when none matches or the list is empty.
        List<ChannelItem> currentList = getCurrentList();
        int i = 0;
        for (ChannelItem channelItem : currentList) {
            if (Intrinsics.areEqual(channelItem.cid, cid)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public final void setActive(String newActiveCid, Set selectedCids) {
        Intrinsics.checkNotNullParameter(newActiveCid, "newActiveCid");
        String previousCid = this.activeCid;
        boolean sameActive = Intrinsics.areEqual(previousCid, newActiveCid);
        boolean sameSelection = Intrinsics.areEqual(this.selectedCids, selectedCids);
        // Both fields are updated before any notification, so rows rebound afterwards see the new
        // values.
        this.activeCid = newActiveCid;
        this.selectedCids = selectedCids;
        // A changed selection set calls this.notifyDataSetChanged() and returns, because any row may gain or
        // lose its mark. This call also covers an active-row change made at the same time.
        if (!sameSelection) {
            notifyDataSetChanged();
            return;
        }
        if (sameActive) {
            return;
        }
        // Only the old and new active rows are refreshed. For example, moving from a cid at index
        // 3 to one at index 7 refreshes (3, 1) and (7, 1), and a cid no longer listed (-1) is
        // skipped.
        int previousIndex = indexOfCid(previousCid);
        int newIndex = indexOfCid(newActiveCid);
        if (previousIndex >= 0) {
            notifyItemRangeChanged(previousIndex, 1);
        }
        if (newIndex >= 0) {
            notifyItemRangeChanged(newIndex, 1);
        }
    }

    /**
     * The list differ's rules: the same row is the same cid, and a row needs no rebind while the
     * items are equal (equals covers every field, the live signal included).
     */
    public static final class ChannelDiffCallback extends DiffUtil.ItemCallback<ChannelItem> {

        @Override
        public boolean areItemsTheSame(ChannelItem oldItem, ChannelItem newItem) {
            return oldItem.cid.equals(newItem.cid);
        }

        @Override
        public boolean areContentsTheSame(ChannelItem oldItem, ChannelItem newItem) {
            return oldItem.equals(newItem);
        }
    }
}
