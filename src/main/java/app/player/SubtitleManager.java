/*
 * Turns HLS segment requests into timed subtitle lines. onSegmentRequest filters each request,
 * then either reuses cached cues for its token or marks the token in flight and launches
 * CaptionFetchJob with the current generation and cid. addSegment keeps activeCues as a sorted
 * window of at most 28 entries. updateCues takes the playback position, picks the covering segment
 * and its active line, and publishes them through setCurrentCue to the cueDisplay.
 */
package app.player;

import android.net.Uri;

import app.channels.SubtitleCue;
import app.channels.SubtitleMode;
import app.common.OrderComparator;
import app.session.StringDecoder;
import app.alvedex.ui.MainTask;
import app.alvedex.ui.UiCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.BuildersKt;

/**
 * Quản lí phụ đề: tải cue theo segment HLS và chọn dòng hiển thị theo vị trí phát.
 */
public final class SubtitleManager {

    public final kotlinx.coroutines.CoroutineScope scope;
    public final MainTask primaryLanguage;
    public final MainTask secondaryLanguage;
    public final UiCallback cueDisplay;
    /**
     * Matches one hiragana, katakana, common CJK ideograph or halfwidth katakana character.
     */
    public final kotlin.text.Regex japaneseRegex;
    /**
     * Cached cues keyed by segTok; PlaybackController clears this map in full once it holds more
     * than 60 entries.
     */
    public final ConcurrentHashMap<String, List<SubtitleCue>> cueLists;
    // Trạng thái tải theo segTok ("loading", ...).
    public final ConcurrentHashMap<String, String> loadStates;
    // Segment đang được fetch theo token để tránh gọi lặp cùng một segment.
    public final ConcurrentHashMap.KeySetView<String, Boolean> inFlight;
    // Segment gần đây; giữ tối đa 28 mục.
    public final CopyOnWriteArrayList<SegmentEntry> activeCues;
    public volatile String currentCid = "";
    public volatile SubtitleMode subtitleMode = SubtitleMode.VI;
    public volatile boolean enabled = true;
    /**
     * Cancelled and cleared on every channel switch.
     */
    public final ConcurrentHashMap<String, Job> pendingJobs;
    /**
     * These three values are what was last pushed to the cueDisplay; setCurrentCue compares against
     * them to skip repeats.
     */
    public volatile String currentCueText;
    public volatile String currentCueSecondary;
    public volatile String currentCueStatus;
    /**
     * Counts accepted requests; its parity decides which short segments are skipped.
     */
    public volatile long requestCount;
    public volatile long generation;
    /**
     * Requests arriving before this wall-clock time are dropped.
     */
    public volatile long nextFetchAtMs;

    public SubtitleManager(kotlinx.coroutines.CoroutineScope scope,
                           MainTask primaryLanguage,
                           MainTask secondaryLanguage,
                           UiCallback cueDisplay) {
        this.scope = scope;
        this.primaryLanguage = primaryLanguage;
        this.secondaryLanguage = secondaryLanguage;
        this.cueDisplay = cueDisplay;
        this.japaneseRegex = new kotlin.text.Regex("[\\u3040-\\u309F\\u30A0-\\u30FF\\u4E00-\\u9FAF\\uFF66-\\uFF9F]");
        this.cueLists = new ConcurrentHashMap<>();
        this.loadStates = new ConcurrentHashMap<>();
        this.inFlight = ConcurrentHashMap.newKeySet();
        this.activeCues = new CopyOnWriteArrayList<>();
        this.currentCid = "";
        this.subtitleMode = SubtitleMode.VI;
        this.enabled = true;
        this.pendingJobs = new ConcurrentHashMap<>();
    }

    /** Chọn cue đang hiển thị tại vị trí phát và đẩy lên overlay. */
    public final void updateCues(long videoPositionMs) {
        // OFF pushes blanks on every call, without the change check used by setCurrentCue.
        if (this.subtitleMode == SubtitleMode.OFF) {
            this.currentCueText = null;
            this.currentCueSecondary = null;
            this.currentCueStatus = null;
            this.cueDisplay.invoke("", "", "");
            return;
        }
        // A negative position leaves the last shown cue in place.
        if (videoPositionMs < 0) return;
        double tSec = videoPositionMs / 1000.0;
        // Bỏ segment đã kết thúc hơn 90 giây trước.
        if (this.activeCues.size() > 16) {
            kotlin.collections.CollectionsKt.removeAll(this.activeCues, new ExpiredCueFilter(tSec));
        }
        // Trong các segment phủ thời điểm hiện tại, chọn segment bắt đầu muộn nhất.
        ArrayList<SegmentEntry> covering = new ArrayList<>();
        for (SegmentEntry entry : this.activeCues) {
            // Coverage starts 0.25 s early and lasts 0.85 s past endSec; a segment from 10 to 16 s
            // covers 9.75 to 16.85 s.
            if (tSec >= entry.startSec - 0.25 && tSec <= entry.endSec + 0.85) covering.add(entry);
        }
        SegmentEntry segment = null;
        Iterator<SegmentEntry> it = covering.iterator();
        if (it.hasNext()) {
            segment = it.next();
            if (it.hasNext()) {
                double latestStart = segment.startSec;
                do {
                    SegmentEntry entry = it.next();
                    double start = entry.startSec;
                    // The comparison is strict, so on equal starts the first covering entry is
                    // kept.
                    if (Double.compare(latestStart, start) < 0) { segment = entry; latestStart = start; }
                } while (it.hasNext());
            }
        }
        if (segment == null) { setCurrentCue("", ""); return; }
        List<SubtitleCue> cues = segment.cues;
        if (cues.isEmpty()) { setCurrentCue("", ""); return; }
        // Dòng được giữ tới trước dòng kế tiếp 0.08s, tối đa 0.85s sau khi kết thúc.
        double local = Math.max(0.0, tSec - segment.startSec);
        int index = 0, count = cues.size();
        SubtitleCue foundActive = null;
        while (index < count) {
            SubtitleCue line = cues.get(index);
            int nextIndex = index + 1;
            // The last line uses 99.0 as its next start, so its end is line.end plus 0.85 unless
            // that exceeds 98.92.
            double next = nextIndex < cues.size() ? cues.get(nextIndex).start : 99.0;
            // For a line from 2.0 to 4.0 followed by one at 4.5, the effective end is min(4.42,
            // 4.85), which is 4.42.
            double effEnd = Math.min(next - 0.08, line.end + 0.85);
            if (local >= line.start - 0.25 && local <= effEnd) { foundActive = line; break; }
            index = nextIndex;
        }
        if (foundActive == null) { setCurrentCue("", ""); }
        else {
            // Japanese text is shown only in BILINGUAL mode; Vietnamese text is always passed.
            String ja = this.subtitleMode == SubtitleMode.BILINGUAL ? foundActive.textJa : "";
            setCurrentCue(ja, foundActive.textVi);
        }
    }

    /**
     * Thêm segment (thay bản trùng `segTok`), sắp xếp lại và chỉ giữ 28 mục cuối.
     */
    public final void addSegment(SegmentEntry seg) {
        CopyOnWriteArrayList<SegmentEntry> s = this.activeCues;
        // Removing entries with the same segTok first makes a re-added segment replace the old
        // one.
        kotlin.collections.CollectionsKt.removeAll(s, new DispatchFunction(0, seg));
        s.add(seg);
        List<SegmentEntry> news = kotlin.collections.CollectionsKt.sortedWith(s, new OrderComparator());
        // Only the last 28 sorted entries are kept; with 30 entries, indices 2 through 29 survive.
        if (news.size() > 28) {
            int size = news.size();
            if (28 >= size) {
                news = kotlin.collections.CollectionsKt.toList(news);
            } else {
                ArrayList<SegmentEntry> tmp = new ArrayList<>(28);
                if (news instanceof RandomAccess) {
                    for (int i = size - 28; i < size; i++) tmp.add(news.get(i));
                } else {
                    Iterator<SegmentEntry> iterator = news.listIterator(size - 28);
                    while (iterator.hasNext()) tmp.add(iterator.next());
                }
                news = tmp;
            }
        }
        // The shared list is refilled in place, so every holder of the reference sees the new
        // contents.
        s.clear();
        s.addAll(news);
    }

    /** Cập nhật dòng phụ đề hiện tại; bỏ qua nếu không đổi. */
    public final void setCurrentCue(String textJa, String textVi) {
        String lastTextJa = this.currentCueText;
        String lastTextVi = this.currentCueSecondary;
        String lastStatus = this.currentCueStatus;
        // Status is also compared with the empty string, so a leftover non-empty status forces a
        // push even when both texts match.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(lastTextJa, textJa)
                || !kotlin.jvm.internal.Intrinsics.areEqual(lastTextVi, textVi)
                || !kotlin.jvm.internal.Intrinsics.areEqual(lastStatus, "")) {
            this.currentCueText = textJa;
            this.currentCueSecondary = textVi;
            this.currentCueStatus = "";
            this.cueDisplay.invoke(textJa, textVi, "");
        }
    }

    /** Nhận URL segment HLS: dùng cue đã cache hoặc khởi chạy job tải phụ đề cho segment. */
    public final void onSegmentRequest(Uri uri, long startMs, long endMs, long liveOffsetMs) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "uri");
        if (this.subtitleMode == SubtitleMode.OFF || !this.enabled) return;
        if (System.currentTimeMillis() < this.nextFetchAtMs) return;
        // Only paths that pass the contains check against StringDecoder.decode(13) go on; a null path is
        // checked as empty.
        if (!kotlin.text.StringsKt.contains(uri.getPath() != null ? uri.getPath() : "", StringDecoder.decode(13), false)) return;
        String vc = uri.getQueryParameter("s");
        if (vc == null) vc = "";
        // The token comes from the s query parameter; when it is missing or ends up empty, nothing
        // happens and the counter is not touched.
        String segTok = kotlin.text.StringsKt.trim(vc).toString();
        if (segTok.length() == 0) return;

        // The counter rises before the short-segment skip, so parity alternates across all
        // accepted requests.
        long idx = this.requestCount;
        this.requestCount = idx + 1;

        // The position prefers startMs, then liveOffsetMs, then 0.
        long positionMs = startMs >= 0 ? startMs : (liveOffsetMs < 0 ? 0 : liveOffsetMs);
        double segmentDurationSec;
        // For example, start 12000 and end 16000 give 4.0 s; without a valid range the duration is
        // taken as 10 s.
        if (startMs >= 0 && endMs > startMs) segmentDurationSec = (endMs - startMs) / 1000.0;
        else segmentDurationSec = 10.0;

        // Segment ngắn: chỉ xử lý một nửa và kéo dài khung giữ cue.
        boolean isShortSegment = 0.5 <= segmentDurationSec && segmentDurationSec <= 4.49;
        // Segments from 0.5 to 4.49 s count as short, and those with an odd request index are
        // skipped.
        if (isShortSegment && idx % 2 != 0) return;

        // A 2.0 s short segment gives max(6.2, 6.2), which is 6.2 s, and a 4.0 s one gives 12.4 s;
        // long segments use their own duration.
        double holdSec = isShortSegment ? Math.max(segmentDurationSec * 3.1, 6.2) : segmentDurationSec;

        double startSec = positionMs / 1000.0;

        List<SubtitleCue> cached = this.cueLists.get(segTok);
        if (cached != null) {
            double localStartSec = startSec;
            double localEndSec = startSec + holdSec;
            double max = 0.0;
            for (SubtitleCue value : cached) {
                if (value.end > max) max = value.end;
            }
            // With startSec 100, holdSec 6.2 and a last cue ending at 8.0, the entry spans from 100 to
            // 108.0.
            double absoluteEndSec = Math.max(localEndSec, startSec + max);
            String loadState = this.loadStates.get(segTok);
            if (loadState == null) loadState = "ok";
            addSegment(new SegmentEntry(segTok, localStartSec, absoluteEndSec, cached, loadState));
            return;
        }
        // add returns false when the token is already in flight, so only the first request marks
        // the segment as loading and launches a fetch.
        if (!this.inFlight.add(segTok)) return;
        this.loadStates.put(segTok, "loading");

        String scheme = uri.getScheme();
        String host = uri.getHost();
        String sOrigin = (scheme != null && !kotlin.text.StringsKt.isBlank(scheme) && host != null && !kotlin.text.StringsKt.isBlank(host))
            ? (scheme + "://" + host) : null;

        // Generation, cid and both language choices are captured at launch, so later changes do
        // not reach this job.
        long gen = this.generation;
        String lockedCid = this.currentCid;
        String target1Lang = (String) this.primaryLanguage.invoke();
        String target2Lang = (String) this.secondaryLanguage.invoke();

        CaptionFetchJob task = new CaptionFetchJob(segTok, lockedCid, target1Lang, sOrigin, target2Lang, gen, this, startSec, holdSec, uri, startMs, endMs, liveOffsetMs);
        BuildersKt.launch(this.scope, Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, task.block);
    }
}
