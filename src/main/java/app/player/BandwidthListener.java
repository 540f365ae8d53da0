/*
 * Turns the player's load callbacks into per-channel throughput ratings, HTTP error bookkeeping
 * and subtitle segment tracking, all stored on the shared PlaybackController. Completed loads of
 * data type 1 feed a smoothed megabit-per-second figure in channelRating. That figure sets a
 * three-level signal on the playing channel, on its matching entry in the activity's channel list
 * and, for the current channel, on the info bar. Failed loads record the HTTP status and may block
 * a worker host for 90 seconds, while started loads of type 1 pass segment timings to the subtitle
 * manager.
 */
package app.player;

import androidx.media3.common.C;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime;

import app.channels.ChannelItem;
import app.channels.ChannelSignal;
import app.channels.Strength;

import app.session.CdnHostSelector;

import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException;

import androidx.media3.exoplayer.ExoPlayer;

import com.calretec.jptv.MainActivity;

import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.LoadEventInfo;

import java.io.IOException;
import java.util.Objects;

public final class BandwidthListener implements AnalyticsListener {

    public final PlaybackController controller;

    public BandwidthListener(PlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public final void onLoadCompleted(EventTime load, LoadEventInfo loadEventInfo,
                   MediaLoadData mediaLoadData) {
        ChannelItem channel = controller.channel;
        if (channel == null) return;
        if (mediaLoadData.dataType != C.DATA_TYPE_MEDIA) return;

        // Samples of 4096 bytes or less are skipped, and a zero or negative duration would divide
        // by zero or give a negative rate.
        if (loadEventInfo.bytesLoaded <= 4096 || loadEventInfo.loadDurationMs <= 0) return;
        // Bits per millisecond divided by 1000 gives megabits per second: 1,000,000 bytes in 2000
        // ms gives 8,000,000 / 2,000,000 = 4.0.
        double mbps = (loadEventInfo.bytesLoaded * 8.0) / (loadEventInfo.loadDurationMs * 1000.0);
        // A rating of zero or below is replaced by the sample outright; otherwise the new sample
        // is weighted 35%, so a rating of 2.0 followed by a 4.0 sample becomes 1.3 + 1.4 = 2.7.
        controller.channelRating = controller.channelRating <= 0 ? mbps : controller.channelRating * 0.65 + mbps * 0.35;
        channel.lastMeasuredMbps = controller.channelRating;
        ChannelSignal liveSignal;
        // Both thresholds are inclusive: 3.0 and up is strong, 1.2 up to 3.0 is medium, and
        // anything lower is weak, so the 2.7 example lands on medium.
        if (controller.channelRating >= 3.0) {
            liveSignal = new ChannelSignal(Strength.STRONG, 3, "Tín hiệu mạnh");
        } else if (controller.channelRating >= 1.2) {
            liveSignal = new ChannelSignal(Strength.MEDIUM, 2, "Tín hiệu trung bình");
        } else {
            liveSignal = new ChannelSignal(Strength.WEAK, 1, "Tín hiệu yếu");
        }
        channel.liveSignal = liveSignal;
        channel.liveSignalTs = System.currentTimeMillis();

        // Mirror the measurement into the channel list entry and, for the current channel, the info bar
        double rating = controller.channelRating;
        MainActivity activity = controller.overlay.activity;
        String channelId = channel.cid;
        ChannelItem listed = null;
        // The list entry is matched by id and updated on its own, because it may be a separate
        // object from the playing channel; only the first match is changed.
        for (ChannelItem item : activity.channels) {
            if (Objects.equals(item.cid, channelId)) {
                listed = item;
                break;
            }
        }
        if (listed != null) {
            listed.liveSignal = liveSignal;
            listed.liveSignalTs = channel.liveSignalTs;
        }
        ChannelItem current = activity.currentChannel;
        // A null current channel compares as a null id, so the info bar is refreshed only when
        // both ids match.
        if (Objects.equals(current != null ? current.cid : null, channelId)) {
            activity.signalMbps = rating;
            activity.updateChannelInfo();
        }
        // The list is redrawn only while it is showing.
        if (activity.channelListVisible) {
            activity.refreshChannelList(false);
        }
    }

    @Override
    public final void onLoadError(EventTime load, LoadEventInfo loadEventInfo,
                         MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        // Canceled loads are ignored entirely.
        if (wasCanceled) return;
        // Look for an HTTP status error at most 10 causes deep
        Throwable cause = error;
        InvalidResponseCodeException t = null;
        for (int depth = 0; cause != null && depth < 10; depth++) {
            if (cause instanceof InvalidResponseCodeException) {
                t = (InvalidResponseCodeException) cause;
                break;
            }
            cause = cause.getCause();
        }
        if (t != null) {
            // The status code itself is stored in lastHttpStatus, next to the failed URI; failures
            // with no HTTP status in the chain leave both fields untouched.
            controller.lastHttpStatus = t.responseCode;
            controller.failedUri = loadEventInfo.uri.toString();
            // Only worker hosts answering 429 or any status of 500 and up are blocked, keyed by
            // the lowercased URI host, for 90000 ms.
            if (CdnHostSelector.isWorkerHost(loadEventInfo.uri.getHost())
                    && (t.responseCode == 429 || t.responseCode >= 500)) {
                CdnHostSelector.blockHost(loadEventInfo.uri.toString(), 90000L);
            }
        }
    }

    @Override
    public final void onLoadStarted(EventTime load, LoadEventInfo loadEventInfo,
                           MediaLoadData mediaLoadData) {
        if (mediaLoadData.dataType == C.DATA_TYPE_MEDIA) {
            ExoPlayer engine = controller.player;
            // With no engine the subtitle segment is tracked with a live offset of 0.
            long liveOffset = engine != null ? controller.liveOffsetMs(engine) : 0L;
            controller.subtitleManager.onSegmentRequest(loadEventInfo.uri, mediaLoadData.mediaStartTimeMs,
                    mediaLoadData.mediaEndTimeMs, liveOffset);
        }
    }
}
