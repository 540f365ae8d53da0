/*
 * Shows the channel list held in differ.f as rows: a() gives the count, d() inflates and checks a
 * row, and c() fills it from one ChannelItem. How a row looks depends on shared state: activeCid
 * marks the playing row as selected and recolours its name, and selectedCids shows a mark.
 * setActive replaces both and tells observers which rows to refresh. onItemClick is called during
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

import d1.G_2;
import d1.L_2;
import d1.M_2;
import d1.h0_2;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

public final class ChannelAdapter extends L_2 {

    public final d1.f_2 differ;
    public final MainCallback onItemClick;
    public final MainCallback onItemPlay;
    public String activeCid;
    public Set selectedCids;

    public ChannelAdapter(MainCallback onItemClick, MainCallback onItemPlay) {
        G_2 listener = new G_2(this);
        Object ignored = d1.f_2.h;
        d0.c_2 updateCallback = new d0.c_2(this);
        // shared background executor for list diffing, created once
        synchronized (d1.b_2.a) {
            if (d1.b_2.b == null) {
                d1.b_2.b = Executors.newFixedThreadPool(2);
            }
        }
        d0.c_2 config = new d0.c_2(d1.b_2.b);
        this.differ = new d1.f_2(updateCallback, config);
        // listener wraps this adapter and is registered on the differ's d list right after the
        // differ is created.
        this.differ.d.add(listener);
        this.onItemClick = onItemClick;
        this.onItemPlay = onItemPlay;
        // Starts with no active cid and P1.t_2.f as the selection until setActive is called.
        this.activeCid = "";
        this.selectedCids = P1.t_2.f;
    }

    @Override
    public int a() {
        return this.differ.f.size();
    }

    @Override
    public void c(h0_2 vH, int i) {
        ChannelViewHolder holder = (ChannelViewHolder) vH;
        Object objItem = this.differ.f.get(i);
        b2.g_2.d(objItem, "getItem(...)");
        ChannelItem channel = (ChannelItem) objItem;
        ItemChannelBinding binding = holder.binding;
        Context context = binding.root.getContext();
        ChannelAdapter channelAdapter = holder.adapter;
        String activeCid = channelAdapter.activeCid;
        String cid = channel.cid;
        // State is read from holder.adapter, so the row reflects the activeCid and selectedCids of
        // the adapter that created the holder.
        boolean isActive = b2.g_2.a(cid, activeCid);
        boolean isSelected = channelAdapter.selectedCids.contains(cid);
        View root = binding.root;
        root.setSelected(isActive);
        binding.number.setText(channel.chNum);
        TextView nameView = binding.name;
        TextEllipsizer.setEllipsizedText(nameView, channel.name, 1);
        // 0 is View.VISIBLE and 8 is View.GONE, so a hidden badge or mark takes no space.
        binding.vipBadge.setVisibility(channel.vip ? 0 : 8);
        binding.selectedMark.setVisibility(isSelected ? 0 : 8);
        // onItemClick returns the subtitle text for this channel. If the result after j2.i.u0 is
        // empty, channel.category is shown instead.
        String subtitle = j2.i.u0((String) channelAdapter.onItemClick.b(channel)).toString();
        TextEllipsizer.setEllipsizedText(binding.subtitle, subtitle.length() == 0 ? channel.category : subtitle, 1);
        nameView.setTextColor(B2.d_2.y(context, isActive ? 2131099740 : 2131099741));
        String logoUrl = channel.resolveLogoUrl();
        ImageView logo = binding.logo;
        if (logoUrl.length() > 0) {
            // load the channel logo asynchronously into the image view
            k1.j_2 imageLoader = k1.a_2.a(logo.getContext());
            u1.h_2 request = new u1.h_2(logo.getContext());
            request.c = logoUrl;
            request.d = new w1.a_2(logo);
            request.l = null;
            request.m = null;
            request.n = null;
            request.f = x1.d_2.a;
            imageLoader.b(request.a());
        } else {
            // Clearing the drawable means a reused row never keeps the logo from an earlier bind.
            logo.setImageDrawable(null);
        }
        ChannelSignal signal = channel.signal;
        ImageView signalIcon = binding.signalIcon;
        if (signal != null) {
            signalIcon.setVisibility(0);
            // Ordinal 0 uses a tint list with no colour filter, ordinals 1 and 2 use a colour
            // filter with no tint list, and any other ordinal throws N.d_2. Each branch resets the
            // other styling because the icon may keep it from an earlier bind.
            int ordinal = signal.status.ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        throw new N.d_2();
                    }
                    signalIcon.setImageResource(2131230934);
                    signalIcon.setImageTintList(null);
                    signalIcon.setColorFilter(context.getColor(2131099766));
                } else {
                    signalIcon.setImageResource(2131230935);
                    signalIcon.setImageTintList(null);
                    signalIcon.setColorFilter(context.getColor(2131099764));
                }
            } else {
                signalIcon.setImageResource(2131230936);
                signalIcon.clearColorFilter();
                signalIcon.setImageTintList(B2.d_2.y(context, 2131099738));
            }
        } else {
            // 4 is View.INVISIBLE, so the icon keeps its space and the row layout does not shift
            // when a channel has no signal.
            signalIcon.setVisibility(4);
        }
        // A new listener is set on each bind, so a tap always plays the channel currently shown in
        // this row.
        root.setOnClickListener(new ActionClickListener(channelAdapter, 1, channel));
    }

    @Override
    public h0_2 d(ViewGroup parent) {
        b2.g_2.e(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(2131558446, parent, false);
        // i tracks the id being looked up, so the exception names the first child view missing
        // from the inflated layout.
        int i = 2131362062;
        ImageView selectedMark = (ImageView) android.support.v4.media.session.b_2.s(view, 2131362062);
        if (selectedMark != null) {
            i = 2131362063;
            ImageView logo = (ImageView) android.support.v4.media.session.b_2.s(view, 2131362063);
            if (logo != null) {
                i = 2131362064;
                ImageView signalIcon = (ImageView) android.support.v4.media.session.b_2.s(view, 2131362064);
                if (signalIcon != null) {
                    i = 2131362231;
                    TextView subtitle = (TextView) android.support.v4.media.session.b_2.s(view, 2131362231);
                    if (subtitle != null) {
                        i = 2131362232;
                        TextView name = (TextView) android.support.v4.media.session.b_2.s(view, 2131362232);
                        if (name != null) {
                            i = 2131362233;
                            TextView number = (TextView) android.support.v4.media.session.b_2.s(view, 2131362233);
                            if (number != null) {
                                i = 2131362234;
                                TextView vipBadge = (TextView) android.support.v4.media.session.b_2.s(view, 2131362234);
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
        b2.g_2.e(cid, "cid");
        // Scans the current list in order and returns the index of the first matching cid, or -1
        // when none matches or the list is empty.
        List<ChannelItem> currentList = this.differ.f;
        b2.g_2.d(currentList, "getCurrentList(...)");
        int i = 0;
        for (ChannelItem channelItem : currentList) {
            if (b2.g_2.a(channelItem.cid, cid)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public final void setActive(String newActiveCid, Set selectedCids) {
        b2.g_2.e(newActiveCid, "newActiveCid");
        String previousCid = this.activeCid;
        boolean sameActive = b2.g_2.a(previousCid, newActiveCid);
        boolean sameSelection = b2.g_2.a(this.selectedCids, selectedCids);
        // Both fields are updated before any notification, so rows rebound afterwards see the new
        // values.
        this.activeCid = newActiveCid;
        this.selectedCids = selectedCids;
        M_2 observable = this.a;
        // A changed selection set calls observable.a() and returns, because any row may gain or
        // lose its mark. This call also covers an active-row change made at the same time.
        if (!sameSelection) {
            observable.a();
            return;
        }
        if (sameActive) {
            return;
        }
        // Only the old and new active rows are refreshed. For example, moving from a cid at index
        // 3 to one at index 7 calls c(3, 1) and c(7, 1), and a cid no longer listed (-1) is
        // skipped.
        int previousIndex = indexOfCid(previousCid);
        int newIndex = indexOfCid(newActiveCid);
        if (previousIndex >= 0) {
            observable.c(previousIndex, 1);
        }
        if (newIndex >= 0) {
            observable.c(newIndex, 1);
        }
    }
}
