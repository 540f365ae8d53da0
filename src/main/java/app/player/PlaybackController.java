/*
 * Drives one player for live channels. playChannel resets the per-channel recovery state, saves
 * the last channel id, resets the subtitles and updates the overlay. It then either calls
 * prepareStream straight away or first launches SyncTitleJob to get a token. prepareStream builds
 * the stream URL from the selected host, channel id, vid code, optional token, HEVC flag and CDN
 * hints, installs it as the player's only media source and starts playback. scheduleReconnect
 * launches ReconnectJob after a delay that grows with each attempt, and retryJob keeps reconnects
 * from stacking. userPaused separates manual pauses from the player's own state for
 * togglePlayPause and isPlaying.
 */
package app.player;

import B1.E_2;
import B1.G_2;
import B1.Y_2;

import app.access.AccessState;
import app.channels.ChannelItem;
import app.channels.TvPrefs;
import app.session.CdnHostSelector;
import app.session.ProxyDataSource;
import app.session.StringDecoder;
import app.alvedex.ui.MainStatusController;

import R.Q_2;
import R.T_2;
import R.r_2;
import R.t_2;
import R.u_2;
import R.w_2;
import R.x_2;
import R.z_2;

import U.y_2;

import Z.D_2;
import Z.F_2;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.SystemClock;

import androidx.media3.ui.PlayerView;

import com.calretec.jptv.MainActivity;

import j0.a0_2;

import j2.q_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import k2.U_2;
import k2.f0_2;
import k2.k0_2;
import k2.v_2;

/**
 * Quản lí player: dựng nguồn HLS (cf_alt/cf_skip), chuyển kênh, kết nối lại
 * và play/pause.
 */
public final class PlaybackController {

    public final androidx.lifecycle.p_2 scope;
    public final TvPrefs prefs;
    public final SubtitleManager subtitleManager;
    public final MainStatusController overlay;

    public D_2 player;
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
    public volatile int playerErrorCount;
    /**
     * -1 means no recorded position; both the constructor and playChannel reset it to -1.
     */
    public long lastSeekPosition;
    public long bufferingStartTime;
    /**
     * Incremented by scheduleReconnect to choose the delay, and zeroed only when playChannel is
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
     * playChannel calls p(null) on it before switching.
     */
    public k0_2 retryJob;
    /**
     * Taken from elapsedRealtime, the same monotonic clock as bufferingStartTime, so wall-clock
     * changes do not affect it.
     */
    public long lastChannelSwitchTime;

    // Điểm ping của kênh hiện tại.
    public volatile double channelPingScore;
    public volatile String currentVidCode = "";
    public k0_2 pingJob;

    // Window dùng lại trong liveOffsetMs, tránh cấp phát mới mỗi lần gọi.
    public final Q_2 livePlaybackWindow = new Q_2();

    public final PlayerEventListener playerListener;
    public final BandwidthListener errorListener;

    public PlaybackController(MainActivity activity, androidx.lifecycle.p_2 scope,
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
                MediaCodecList list = new MediaCodecList(0);
                MediaCodecInfo[] infos = list.getCodecInfos();
                for (MediaCodecInfo info : infos) {
                    // Encoders are skipped because only decoding matters for playback.
                    if (info.isEncoder()) continue;
                    String[] types = info.getSupportedTypes();
                    for (String t : types) {
                        if (q_2.Q(t, "video/hevc")) break search;
                    }
                }
                hevc = false;
            } catch (Exception ignore) {
            }
        }
        this.isHevcSupported = hevc;
        this.lastSeekPosition = -1;
        this.currentVidCode = "";
        // The listeners are built last, after every field they might read has been set.
        this.playerListener = new PlayerEventListener(this);
        this.errorListener = new BandwidthListener(this);
    }

    /** Lên lịch kết nối lại kênh hiện tại; độ trễ tăng dần theo số lần thử. */
    public static final void scheduleReconnect(PlaybackController controller, String message) {
        // With no current channel there is nothing to reconnect, so the call does nothing, not
        // even a status update.
        ChannelItem ch = controller.channel;
        if (ch != null) {
            f0_2 job = controller.retryJob;
            if (job == null || !job.a()) {
                // The count is bumped before the delay is chosen, so the first reconnect after a
                // reset uses attempt 1.
                int attempt = controller.retryCount + 1;
                controller.retryCount = attempt;
                // Attempts 1, 2 and 3 wait 900, 2000 and 3500 ms; attempt 4 and every later
                // attempt wait 5500 ms.
                long delayMs = attempt != 1 ? attempt != 2 ? attempt != 3 ? 5500L : 3500L : 2000L : 900L;
                controller.overlay.updateStatus(message, true);
                ReconnectJob reconnect = new ReconnectJob(controller, ch, delayMs, null);
                // Storing the job lets the next scheduleReconnect call and playChannel find it.
                controller.retryJob = v_2.o(controller.scope, null, reconnect, 3);
            }
        }
    }

    /** Trừ khoảng trượt Window hiện tại (live) ra thời lượng tổng. */
    public final long liveOffsetMs(D_2 p) {
        long dur = p.w();
        // A negative value from the player is returned unchanged.
        if (dur < 0) return dur;
        T_2 timeline = p.y();
        if (!timeline.p()) {
            int w = p.v();
            // The window index is used only when it lies inside [0, h()) of a timeline that passes
            // the p() check; otherwise dur is returned as is.
            if (w >= 0 && w < timeline.h()) {
                Q_2 w2 = this.livePlaybackWindow;
                timeline.f(w, w2, false);
                long start = y_2.W(w2.e);
                // start must be set (not the -9223372036854775807 sentinel) and zero or negative;
                // for example dur 30000 with start -5000 gives 35000, and the clamp keeps the
                // result from going negative.
                if (start != -9223372036854775807L && start <= 0) {
                    long off = dur - start;
                    return off >= 0 ? off : 0L;
                }
            }
        }
        return dur;
    }

    /** Đang thực sự phát (đang play, không tạm dừng thủ công và STATE==3). */
    public final boolean isPlaying() {
        D_2 p = this.player;
        if (p == null) return false;
        // userPaused wins even when the player itself still reports that it is playing.
        return p.i() && !this.userPaused && p.C() == 3;
    }

    /**
     * Dựng URL stream (cid, vid, st, hevc, cf_alt, cf_skip) rồi đặt làm nguồn HLS
     * duy nhất của player và phát.
     * Chỉ thêm &st=<tokenSlot> khi đã có.
     */
    public final void prepareStream(D_2 p, ChannelItem channel,
                                    String vc, String tokenSlot) {
        String streamCid = channel.cid;
        boolean forceH264 = this.fallbackToH264;
        // HEVC is requested only when the device has a decoder for it and no H.264 fallback is in
        // force.
        boolean wantHevc = this.isHevcSupported && !forceH264;
        b2.g_2.e(streamCid, "streamCid");
        String selectedHost = CdnHostSelector.selectHost(streamCid);
        // The counter is read right after host selection; cf_alt is added only when it is above 0.
        int requestIndex = CdnHostSelector.requestCounter.get();
        StringBuilder sb = new StringBuilder(selectedHost);
        sb.append(StringDecoder.decode(12));
        sb.append('?');
        sb.append("cid=").append(Uri.encode(streamCid));
        sb.append('&').append("vid=").append(Uri.encode(vc));
        if (!j2.i.e0(tokenSlot)) sb.append('&').append("st=").append(Uri.encode(tokenSlot));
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
        b2.g_2.d(keys, "<get-keys>(...)");
        // The remaining hosts are joined with commas, for example "a,b", and Uri.encode then
        // writes each comma as %2C.
        String skipList = P1.i.x0(keys, ",", null, null, null, 62);
        if (!j2.i.e0(skipList)) {
            sb.append('&').append("cf_skip=").append(Uri.encode(skipList));
        }
        // The decoded suffix is appended after all query parameters.
        sb.append(StringDecoder.decode(36));
        String url = sb.toString();

        r_2 factory = new r_2();
        u_2 extractor = new u_2();
        Uri uri = Uri.parse(url);
        x_2 playlistTrackType = x_2.a;
        E_2 build = G_2.g;
        Y_2 b = Y_2.j;
        List streamKeys = Collections.emptyList();
        Y_2 emptyList = Y_2.j;
        b2.g_2.d(emptyList, "of(...)");
        // The MIME type application/x-mpegURL marks the source as HLS.
        w_2 hlsHandle = uri != null ? new w_2(uri, "application/x-mpegURL", null, streamKeys, emptyList, -9223372036854775807L) : null;
        t_2 hlsHandleFactory = new t_2(factory);
        R.v_2 synthesizer = new R.v_2(extractor);
        R.C_2 lockOwner = R.C_2.B;
        z_2 source = new z_2("", hlsHandleFactory, hlsHandle, synthesizer, lockOwner, playlistTrackType);
        p.W();
        p.B.c(1, p.B());
        p.R(null);
        boolean recoveryLock = p.g0.s != -9223372036854775807L;
        T.c_2 discontinuityRecoveryChunk = T.c_2.b;
        p.a0 = new T.c_2(emptyList);
        Y_2 items = G_2.o(source);
        p.W();
        ArrayList mediaSources = new ArrayList();
        for (int i = 0; i < items.i; i++) {
            z_2 mediaItem = (z_2) items.get(i);
            mediaSources.add(p.q.c(mediaItem));
        }
        p.W();
        p.A(p.g0);
        p.w();
        p.H++;
        ArrayList holders = p.o;
        // Every existing holder is removed, and the shuffle order is rebuilt without the removed
        // indices.
        if (!holders.isEmpty()) {
            int size = holders.size();
            for (int i = size - 1; i >= 0; i--) {
                holders.remove(i);
            }
            a0_2 oldShuffle = p.L;
            int[] oldOrder = oldShuffle.b;
            int[] newOrder = new int[oldOrder.length - size];
            int removed = 0;
            // Indices in [0, size) are dropped and higher indices shift down by size; with size 2,
            // old order [2,0,3,1] becomes [0,1].
            for (int i = 0; i < oldOrder.length; i++) {
                int index = oldOrder[i];
                if (index < 0 || index >= size) {
                    int target = i - removed;
                    if (index >= 0) index -= size;
                    newOrder[target] = index;
                } else {
                    removed++;
                }
            }
            // The new order's Random is seeded from the old one, so shuffling continues
            // deterministically from the previous state.
            Random random = new Random(oldShuffle.a.nextLong());
            p.L = new a0_2(newOrder, random);
        }
        ArrayList newHolders = new ArrayList();
        // Each new source is wrapped once and inserted at the same position in holders, which
        // keeps holders and newHolders aligned.
        for (int i = 0; i < mediaSources.size(); i++) {
            j0.a_2 mediaSource = (j0.a_2) mediaSources.get(i);
            boolean useLazyPreparation = p.p;
            Z.Y_2 holder = new Z.Y_2(mediaSource, useLazyPreparation);
            newHolders.add(holder);
            Object uid = holder.b;
            j0.v_2 maskingSource = holder.a;
            holders.add(i, new Z.C_2(uid, maskingSource));
        }
        p.L = p.L.a(newHolders.size());
        a0_2 shuffleOrder = p.L;
        Z.f0_2 oldTimeline = new Z.f0_2(holders, shuffleOrder);
        if (!oldTimeline.p()) {
            int h = oldTimeline.d;
            if (-1 >= h) throw new R.p_2();
        }
        int startIndex = oldTimeline.a(p.G);
        Z.a0_2 a = p.G(p.g0, oldTimeline, p.H(oldTimeline, startIndex, -9223372036854775807L));
        int playbackState = a.e;
        // With a valid start index and a state other than 1, the state becomes 4 when the timeline
        // is empty or the index is past its end, and 2 otherwise.
        if (startIndex != -1 && playbackState != 1) {
            playbackState = oldTimeline.p() || startIndex >= oldTimeline.d ? 4 : 2;
        }
        Z.a0_2 placeholderState = a.g(playbackState);
        long default2 = -9223372036854775807L;
        long durationUs = y_2.L(default2);
        a0_2 recoveryManager = p.L;
        F_2 r1 = new F_2(newHolders, recoveryManager, startIndex, durationUs);
        p.k.n.a(17, r1).b();

        p.U(placeholderState, 0, !p.g0.b.a.equals(placeholderState.b.a) && !p.g0.a.p(), 4, p.x(placeholderState), -1, false);
        p.J();
        p.N(true);
    }

    /**
     * Chuyển sang kênh: đặt lại trạng thái, lưu kênh cuối, reset phụ đề, cập nhật
     * overlay rồi chuẩn bị stream (lấy token trước nếu chưa có).
     * resetRetry = true thì đặt lại bộ đếm retry và cho dùng HEVC lại.
     */
    public final void playChannel(ChannelItem channel, boolean resetRetry) {
        b2.g_2.e(channel, "channel");
        // When AccessState.granted is anything but true, including null, ProxyDataSource.blocked
        // is set; it is never cleared here and the switch still goes ahead.
        if (!b2.g_2.a(AccessState.granted, true)) {
            ProxyDataSource.blocked = true;
        }
        D_2 p = this.player;
        // Without a player the call returns before any state changes, including channel.
        if (p == null) return;
        f0_2 r = this.retryJob;
        if (r != null) r.p(null);
        // With resetRetry false, retryCount keeps growing, so later scheduleReconnect delays keep
        // rising.
        if (resetRetry) { this.retryCount = 0; this.fallbackToH264 = false; }
        this.channel = channel;
        this.userPaused = false;
        this.channelPingScore = channel.pingScore;
        this.playerErrorCount = 0;
        this.currentVidCode = "";
        this.bufferingStartTime = SystemClock.elapsedRealtime();
        this.lastSeekPosition = -1L;
        this.lastChannelSwitchTime = SystemClock.elapsedRealtime();
        TvPrefs tvPrefs = this.prefs;
        String cid = channel.cid;
        tvPrefs.getClass();
        b2.g_2.e(cid, "value");
        // apply() writes the last channel id without blocking the caller.
        tvPrefs.prefs.edit().putString("jp_tv_last_cid", cid).apply();
        // The session token is set before any stream or token request for the new channel.
        ProxyDataSource.sessionToken = this.prefs.getVipToken();
        // Reset phụ đề cho kênh mới: huỷ job đang chạy, xoá segment cũ + in-flight.
        SubtitleManager subtitles = this.subtitleManager;
        String subtitleCid = channel.cid;
        subtitles.getClass();
        b2.g_2.e(subtitleCid, "cid");
        subtitles.currentCid = subtitleCid;
        // Bumping generation means fetch jobs launched later capture the new value, while earlier
        // jobs hold the old one.
        subtitles.generation += 1L;
        subtitles.requestCount = 0L;
        subtitles.activeCues.clear();
        subtitles.inFlight.clear();
        Iterable<U_2> jobs = subtitles.pendingJobs.values();
        b2.g_2.d(jobs, "<get-values>(...)");
        for (U_2 job : jobs) v_2.c(job);
        subtitles.pendingJobs.clear();
        // The cue cache is cleared in full only above 60 entries, so smaller caches survive a
        // channel switch.
        if (subtitles.cueLists.size() > 60) { subtitles.cueLists.clear(); subtitles.loadStates.clear(); }
        subtitles.currentCueText = null;
        subtitles.currentCueSecondary = null;
        subtitles.currentCueStatus = null;
        subtitles.logger.g("", "", "");
        this.overlay.updateStatus("Đang kết nối " + channel.name + "...", true);
        MainActivity mainActivity = this.overlay.activity;
        // The old quality label is cleared before the channel info refreshes.
        mainActivity.currentQuality = "";
        mainActivity.updateChannelInfo();
        List<String> order = CdnHostSelector.hostOrigins;
        String cid2 = channel.cid;
        String serverLabel = CdnHostSelector.getServerLabel(cid2);
        b2.g_2.e(serverLabel, "nodeLabel");
        MainActivity mainActivity2 = this.overlay.activity;
        mainActivity2.serverLabel = serverLabel;
        mainActivity2.updateChannelInfo();
        String vc = this.prefs.getOrCreateVid();
        String token = this.prefs.getAuthToken(vc);
        // When the token passes the e0 check, SyncTitleJob is launched with the vid code and
        // player; otherwise the stored token goes straight to prepareStream.
        boolean tokenExpired = j2.i.e0(token);
        if (tokenExpired) {
            SyncTitleJob ping = new SyncTitleJob(vc, channel, this, p, null);
            v_2.o(this.scope, null, ping, 3);
        } else {
            prepareStream(p, channel, vc, token);
        }
    }

    /** Play/pause thủ công; trả về true nếu đang chuyển sang phát. */
    public final boolean togglePlayPause() {
        D_2 p = this.player;
        if (p == null) return false;
        if (p.i()) {
            this.userPaused = true;
            p.N(false);
            this.overlay.setPlaybackState(false);
            return false;
        }
        this.userPaused = false;
        // In states 1 or 4, resuming rebuilds the channel from scratch with retries reset; other
        // states just resume the player.
        if (p.C() == 1 || p.C() == 4) {
            ChannelItem ch = this.channel;
            if (ch != null) playChannel(ch, true);
        } else {
            p.N(true);
        }
        this.overlay.setPlaybackState(true);
        // Returns true even when there is no current channel to restart.
        return true;
    }
}
