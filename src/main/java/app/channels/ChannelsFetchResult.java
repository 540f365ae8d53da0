/*
 * Bundles what one channel fetch returns: the item list plus token, version, update-message and
 * viewer strings. The fields are final, but the list and its items can still change.
 * copyWithViewerId builds a variant that differs only in viewerId.
 */
package app.channels;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelsFetchResult {
    public final List<ChannelItem> channels;
    public final String streamAuthToken;
    public final String appVersion;
    public final String updateMsg;
    public final String viewerId;

    public ChannelsFetchResult(
            List<ChannelItem> channels,
            String streamAuthToken,
            String appVersion,
            String updateMsg,
            String viewerId) {
        this.channels = channels;
        this.streamAuthToken = streamAuthToken;
        this.appVersion = appVersion;
        this.updateMsg = updateMsg;
        this.viewerId = viewerId;
    }

    /**
     * The new result shares source's channels list instead of copying it, so any change to that
     * list or to its mutable items shows through both results.
     */
    public static ChannelsFetchResult copyWithViewerId(ChannelsFetchResult source, String newViewerId) {
        return new ChannelsFetchResult(source.channels, source.streamAuthToken, source.appVersion, source.updateMsg, newViewerId);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ChannelsFetchResult)) return false;
        ChannelsFetchResult that = (ChannelsFetchResult) other;
        if (!Intrinsics.areEqual(this.channels, that.channels)) return false;
        if (!Intrinsics.areEqual(this.streamAuthToken, that.streamAuthToken)) return false;
        if (!Intrinsics.areEqual(this.appVersion, that.appVersion)) return false;
        if (!Intrinsics.areEqual(this.updateMsg, that.updateMsg)) return false;
        if (!Intrinsics.areEqual(this.viewerId, that.viewerId)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // All five fields are dereferenced, so hashCode needs them non-null even though equals
        // compares them through areEqual.
        int h = channels.hashCode();
        h = h * 31 + streamAuthToken.hashCode();
        h = h * 31 + appVersion.hashCode();
        h = h * 31 + updateMsg.hashCode();
        h = h * 31 + viewerId.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "ChannelsFetchResult(channels=" + channels + ", streamAuthToken=" + streamAuthToken
                + ", appVersion=" + appVersion + ", updateMsg=" + updateMsg
                + ", viewerId=" + viewerId + ")";
    }
}
