/*
 * Drives one player for live channels. playChannel resets the per-channel recovery state, saves
 * the last channel id, resets the subtitles and updates the overlay. It then either calls
 * prepareStream straight away or first launches SyncTitleJob to get a token. prepareStream builds
 * the stream URL from the selected host, channel id, vid code, optional token, HEVC flag and CDN
 * hints, installs it as the player's only media source and starts playback. scheduleReconnect
 * launches RetryJob after a delay that grows with each attempt, and retryJob keeps reconnects
 * from stacking. userPaused separates manual pauses from the player's own state for
 * togglePlayPause and isPlaying.
 */
package app.player;


import app.access.AccessState;
import app.channels.ChannelItem;
import app.channels.TvPrefs;
import app.session.CdnHostSelector;
import app.session.ProxyDataSource;
import app.session.StringDecoder;
import app.alvedex.ui.MainStatusController;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;

import androidx.media3.common.util.Util;

import androidx.media3.exoplayer.ExoPlayer;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.SystemClock;

import androidx.media3.ui.PlayerView;

import com.calretec.jptv.MainActivity;


import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Quản lí player: dựng nguồn HLS (cf_alt/cf_skip), chuyển kênh, kết nối lại
 * và play/pause.
 */
public final class PlaybackController {

    public final kotlinx.coroutines.CoroutineScope scope;
    public final TvPrefs prefs;
    public final SubtitleManager subtitleManager;
    public final MainStatusController overlay;

    public ExoPlayer player;
    public PlayerView playerView;

    // Trạng thái kênh hiện tại + phục hồi lỗi.
    public ChannelItem channel;
    /**
     * Set only when togglePlayPause pauses, and cleared on resume and on every playChannel; while
     * it is set, isPlaying reports false even if the player is running.
     */
    public boolean userPaused;
    /**
     * Reset to 0 on every channel switch; volatile so other threads see the reset.
     */
    public volatile int lastHttpStatus;
    /**
     * -1 means no recorded position; both the constructor and playChannel reset it to -1.
     */
    public long lastLiveOffsetMs;
    public long bufferStartMs;
    /**
     * Incremented by scheduleReconnect to choose the delay, and zeroed on ready or when playChannel is
     * called with resetRetry true.
     */
    public int retryCount;
    /**
     * Computed once in the constructor and never re-probed.
     */
    public boolean isHevcSupported;
    /**
     * While true, prepareStream never adds hevc=1; only playChannel with resetRetry true clears
     * it.
     */
    public boolean fallbackToH264;
    /**
     * Holds the pending reconnect; scheduleReconnect checks it before launching another, and
     * playChannel calls cancel(null) on it before switching.
     */
    public Job retryJob;
    /**
     * Taken from elapsedRealtime, the same monotonic clock as bufferStartMs, so wall-clock
     * changes do not affect it.
     */
    public long switchStartMs;

    // Điểm ping của kênh hiện tại.
    public volatile double channelRating;
    public volatile String failedUri = "";
    public Job pingJob;

    // Period dùng lại trong liveOffsetMs, tránh cấp phát mới mỗi lần gọi.
    public final Timeline.Period livePeriod = new Timeline.Period();

    public final PlayerEventListener playerListener;
    public final BandwidthListener bandwidthListener;

    public PlaybackController(MainActivity activity, kotlinx.coroutines.CoroutineScope scope,
                              TvPrefs prefs, SubtitleManager subtitleManager,
                              MainStatusController overlay) {
        this.scope = scope;
        this.prefs = prefs;
        this.subtitleManager = subtitleManager;
        this.overlay = overlay;
        // Nếu truy vấn codec lỗi thì giữ mặc định là có HEVC.
        boolean hevc = true;
        // The labelled block lets the first decoder type matching video/hevc leave both loops
        // before hevc = false runs; a full scan with no match sets it to false.
        search:
        {
            try {
                // Argument 0 is MediaCodecList.REGULAR_CODECS.
                MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
                MediaCodecInfo[] infos = list.getCodecInfos();
                for (MediaCodecInfo info : infos) {
                    // Encoders are skipped because only decoding matters for playback.
                    if (info.isEncoder()) continue;
                    String[] types = info.getSupportedTypes();
                    for (String t : types) {
                        if (t.equalsIgnoreCase("video/hevc")) break search;
                    }
                }
                hevc = false;
            } catch (Exception ignore) {
            }
        }
        this.isHevcSupported = hevc;
        this.lastLiveOffsetMs = -1;
        this.failedUri = "";
        // The listeners are built last, after every field they might read has been set.
        this.playerListener = new PlayerEventListener(this);
        this.bandwidthListener = new BandwidthListener(this);
    }

    /** Lên lịch kết nối lại kênh hiện tại; độ trễ tăng dần theo số lần thử. */
    public static final void scheduleReconnect(PlaybackController controller, String message) {
        // With no current channel there is nothing to reconnect, so the call does nothing, not
        // even a status update.
        ChannelItem ch = controller.channel;
        if (ch != null) {
            Job job = controller.retryJob;
            if (job == null || !job.isActive()) {
                // The count is bumped before the delay is chosen, so the first reconnect after a
                // reset uses attempt 1.
                int attempt = controller.retryCount + 1;
                controller.retryCount = attempt;
                // Attempts 1, 2 and 3 wait 900, 2000 and 3500 ms; attempt 4 and every later
                // attempt wait 5500 ms.
                long delayMs = attempt != 1 ? attempt != 2 ? attempt != 3 ? 5500L : 3500L : 2000L : 900L;
                controller.overlay.updateStatus(message, true);
                RetryJob reconnect = new RetryJob(controller, ch, delayMs);
                // Storing the job lets the next scheduleReconnect call and playChannel find it.
                controller.retryJob = BuildersKt.launch(controller.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, reconnect.block);
            }
        }
    }

    /** The instance form WatchdogLoop calls. */
    public final void scheduleReconnect(String message) {
        scheduleReconnect(this, message);
    }

    /** Trừ khoảng trượt Window hiện tại (live) ra thời lượng tổng. */
    public final long liveOffsetMs(ExoPlayer p) {
        long positionMs = p.getCurrentPosition();
        // A negative value from the player is returned unchanged.
        if (positionMs < 0) return positionMs;
        Timeline timeline = p.getCurrentTimeline();
        if (!timeline.isEmpty()) {
            int periodIndex = p.getCurrentPeriodIndex();
            // The period index is used only when it lies inside [0, getPeriodCount()) of a timeline that fails
            // the isEmpty() check; otherwise positionMs is returned as is.
            if (periodIndex >= 0 && periodIndex < timeline.getPeriodCount()) {
                Timeline.Period period = this.livePeriod;
                timeline.getPeriod(periodIndex, period, false);
                long start = Util.usToMs(period.positionInWindowUs);
                // start must be set (not the -9223372036854775807 sentinel) and zero or negative;
                // for example positionMs 30000 with start -5000 gives 35000, and the clamp keeps the
                // result from going negative.
                if (start != C.TIME_UNSET && start <= 0) {
                    long off = positionMs - start;
                    return off >= 0 ? off : 0L;
                }
            }
        }
        return positionMs;
    }

    /** Đang thực sự phát (đang play, không tạm dừng thủ công và STATE==3). */
    public final boolean isPlaying() {
        ExoPlayer p = this.player;
        if (p == null) return false;
        // userPaused wins even when the player itself still reports that it is playing.
        return p.isPlaying() && !this.userPaused && p.getPlaybackState() == Player.STATE_READY;
    }

    /**
     * Dựng URL stream (cid, vid, st, hevc, cf_alt, cf_skip) rồi đặt làm nguồn HLS
     * duy nhất của player và phát.
     * Chỉ thêm &st=<tokenSlot> khi đã có.
     */
    public final void prepareStream(ExoPlayer p, ChannelItem channel,
                                    String vc, String tokenSlot) {
        String streamCid = channel.cid;
        boolean forceH264 = this.fallbackToH264;
        // HEVC is requested only when the device has a decoder for it and no H.264 fallback is in
        // force.
        boolean wantHevc = this.isHevcSupported && !forceH264;
        Intrinsics.checkNotNullParameter(streamCid, "streamCid");
        String selectedHost = CdnHostSelector.selectHost(streamCid);
        // The counter is read right after host selection; cf_alt is added only when it is above 0.
        int requestIndex = CdnHostSelector.hostIndex.get();
        StringBuilder sb = new StringBuilder(selectedHost);
        sb.append(StringDecoder.decode(12));
        sb.append('?');
        sb.append("cid=").append(Uri.encode(streamCid));
        sb.append('&').append("vid=").append(Uri.encode(vc));
        if (!kotlin.text.StringsKt.isBlank(tokenSlot)) sb.append('&').append("st=").append(Uri.encode(tokenSlot));
        if (!forceH264 && wantHevc) sb.append('&').append("hevc=1");
        if (requestIndex > 0) sb.append('&').append("cf_alt=").append(requestIndex);
        long now = System.currentTimeMillis();
        ConcurrentHashMap<String, Long> blocked = CdnHostSelector.blockedHosts;
        // Bỏ các host đã hết hạn chặn; phần còn lại gửi qua cf_skip.
        Iterator<Map.Entry<String, Long>> it = blocked.entrySet().iterator();
        while (it.hasNext()) {
            // An entry whose expiry equals now counts as expired. Removal goes through the
            // iterator of the shared map, so this call also prunes blockedHosts for every other
            // user.
            if (it.next().getValue().longValue() <= now) it.remove();
        }
        Set<String> keys = blocked.keySet();
        // The remaining hosts are joined with commas, for example "a,b", and Uri.encode then
        // writes each comma as %2C.
        String skipList = String.join(",", keys);
        if (!kotlin.text.StringsKt.isBlank(skipList)) {
            sb.append('&').append("cf_skip=").append(Uri.encode(skipList));
        }
        // The decoded suffix is appended after all query parameters.
        sb.append(StringDecoder.decode(36));
        String url = sb.toString();

        Uri uri = Uri.parse(url);
        // The MIME type application/x-mpegURL marks the source as HLS.
        MediaItem source = new MediaItem.Builder().setUri(uri).setMimeType("application/x-mpegURL").build();
        p.stop();
        p.setMediaItem(source);
        p.prepare();
        p.setPlayWhenReady(true);
    }

    /**
     * Chuyển sang kênh: đặt lại trạng thái, lưu kênh cuối, reset phụ đề, cập nhật
     * overlay rồi chuẩn bị stream (lấy token trước nếu chưa có).
     * resetRetry = true thì đặt lại bộ đếm retry và cho dùng HEVC lại.
     */
    public final void playChannel(ChannelItem channel, boolean resetRetry) {
        Intrinsics.checkNotNullParameter(channel, "channel");
        // When AccessState.granted is anything but true, including null, ProxyDataSource.blocked
        // is set; it is never cleared here and the switch still goes ahead.
        if (!Intrinsics.areEqual(AccessState.granted, true)) {
            ProxyDataSource.blocked = true;
        }
        ExoPlayer p = this.player;
        // Without a player the call returns before any state changes, including channel.
        if (p == null) return;
        Job r = this.retryJob;
        if (r != null) r.cancel((java.util.concurrent.CancellationException) null);
        // With resetRetry false, retryCount keeps growing, so later scheduleReconnect delays keep
        // rising.
        if (resetRetry) { this.retryCount = 0; this.fallbackToH264 = false; }
        this.channel = channel;
        this.userPaused = false;
        this.channelRating = channel.lastMeasuredMbps;
        this.lastHttpStatus = 0;
        this.failedUri = "";
        this.bufferStartMs = SystemClock.elapsedRealtime();
        this.lastLiveOffsetMs = -1L;
        this.switchStartMs = SystemClock.elapsedRealtime();
        TvPrefs tvPrefs = this.prefs;
        String cid = channel.cid;
        tvPrefs.getClass();
        Intrinsics.checkNotNullParameter(cid, "value");
        // apply() writes the last channel id without blocking the caller.
        tvPrefs.prefs.edit().putString("jp_tv_last_cid", cid).apply();
        // The session token is set before any stream or token request for the new channel.
        ProxyDataSource.sessionToken = this.prefs.getVipToken();
        // Reset phụ đề cho kênh mới: huỷ job đang chạy, xoá segment cũ + in-flight.
        SubtitleManager subtitles = this.subtitleManager;
        String subtitleCid = channel.cid;
        subtitles.getClass();
        Intrinsics.checkNotNullParameter(subtitleCid, "cid");
        subtitles.currentCid = subtitleCid;
        // Bumping generation means fetch jobs launched later capture the new value, while earlier
        // jobs hold the old one.
        subtitles.generation += 1L;
        subtitles.requestCount = 0L;
        subtitles.activeCues.clear();
        subtitles.inFlight.clear();
        Iterable<Job> jobs = subtitles.pendingJobs.values();
        for (Job job : jobs) job.cancel((java.util.concurrent.CancellationException) null);
        subtitles.pendingJobs.clear();
        // The cue cache is cleared in full only above 60 entries, so smaller caches survive a
        // channel switch.
        if (subtitles.cueLists.size() > 60) { subtitles.cueLists.clear(); subtitles.loadStates.clear(); }
        subtitles.currentCueText = null;
        subtitles.currentCueSecondary = null;
        subtitles.currentCueStatus = null;
        subtitles.cueDisplay.invoke("", "", "");
        this.overlay.updateStatus("Đang kết nối " + channel.name + "...", true);
        MainActivity mainActivity = this.overlay.activity;
        // The old quality label is cleared before the channel info refreshes.
        mainActivity.currentQuality = "";
        mainActivity.updateChannelInfo();
        List<String> order = CdnHostSelector.hostOrigins;
        String cid2 = channel.cid;
        String serverLabel = CdnHostSelector.getServerLabel(cid2);
        Intrinsics.checkNotNullParameter(serverLabel, "nodeLabel");
        MainActivity mainActivity2 = this.overlay.activity;
        mainActivity2.serverLabel = serverLabel;
        mainActivity2.updateChannelInfo();
        String vc = this.prefs.getOrCreateVid();
        String token = this.prefs.getAuthToken(vc);
        // When the token passes the isBlank check, SyncTitleJob is launched with the vid code and
        // player; otherwise the stored token goes straight to prepareStream.
        boolean tokenMissing = kotlin.text.StringsKt.isBlank(token);
        if (tokenMissing) {
            SyncTitleJob tokenJob = new SyncTitleJob(vc, channel, this, p);
            BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, tokenJob.block);
        } else {
            prepareStream(p, channel, vc, token);
        }
    }

    /** Play/pause thủ công; trả về true nếu đang chuyển sang phát. */
    public final boolean togglePlayPause() {
        ExoPlayer p = this.player;
        if (p == null) return false;
        if (p.isPlaying()) {
            this.userPaused = true;
            p.setPlayWhenReady(false);
            this.overlay.setPlaybackState(false);
            return false;
        }
        this.userPaused = false;
        // In states 1 or 4, resuming rebuilds the channel from scratch with retries reset; other
        // states just resume the player.
        if (p.getPlaybackState() == Player.STATE_IDLE || p.getPlaybackState() == Player.STATE_ENDED) {
            ChannelItem ch = this.channel;
            if (ch != null) playChannel(ch, true);
        } else {
            p.setPlayWhenReady(true);
        }
        this.overlay.setPlaybackState(true);
        // Returns true even when there is no current channel to restart.
        return true;
    }
}
