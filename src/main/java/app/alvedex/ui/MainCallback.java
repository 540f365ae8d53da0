/*
 * Routes single-argument callbacks into MainActivity by kind: toast messages, overlay open state,
 * category selection, program-title lookup and channel picks. Each branch casts its argument to
 * the type it expects and returns Unit, except kind 4, which returns the looked-up title.
 */
package app.alvedex.ui;

import app.channels.ChannelItem;

import com.calretec.jptv.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class MainCallback implements Function1 {
    public final int kind;
    public final MainActivity activity;

    public MainCallback(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                // Kinds 0 and 1 behave identically, showing the message string as a toast.
                String s = (String) obj;
                Intrinsics.checkNotNullParameter(s, "msg");
                mainActivity.showToast(s);
                return unit;
            case 1:
                String s2 = (String) obj;
                Intrinsics.checkNotNullParameter(s2, "msg");
                mainActivity.showToast(s2);
                return unit;
            case 2:
                // Unboxing a null Boolean here throws NullPointerException. When the overlay
                // opens, the bottom banner and player controls are hidden first. Both visibility
                // updates run either way, so closing the overlay refreshes them too.
                Boolean bool = (Boolean) obj;
                mainActivity.overlayOpen = bool;
                if (bool) {
                    mainActivity.hideBottomBanner();
                    mainActivity.hidePlayerControls();
                }
                mainActivity.updateTopBarVisibility();
                mainActivity.updateNavigationVisibility();
                return unit;
            case 3:
                String s3 = (String) obj;
                Intrinsics.checkNotNullParameter(s3, "selected");
                // The category is stored first, so it is already in place when
                // updateChannelList(false) runs.
                mainActivity.selectedCategory = s3;
                mainActivity.updateChannelList(false);
                return unit;
            case 4:
                ChannelItem channelItem = (ChannelItem) obj;
                Intrinsics.checkNotNullParameter(channelItem, "ch");
                return mainActivity.getProgramTitle(channelItem.cid);
            default:
                ChannelItem channelItem2 = (ChannelItem) obj;
                Intrinsics.checkNotNullParameter(channelItem2, "selectedChannel");
                ChannelItem channelItem3 = mainActivity.currentChannel;
                // Channels are compared by cid. Picking the channel already current refreshes it
                // with false instead of reselecting it. With no current channel the comparison is
                // against null, so any item with a non-null cid is selected with true. Panels
                // close in every case.
                if (!Intrinsics.areEqual(channelItem2.cid, channelItem3 != null ? channelItem3.cid : null)) {
                    mainActivity.selectChannel(channelItem2, true);
                } else {
                    mainActivity.refreshCurrentChannel(false);
                }
                mainActivity.hideAllPanels();
                return unit;
        }
    }
}
