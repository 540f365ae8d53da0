/*
 * Fetches one caption track on the IO dispatcher and turns its cues into timed, line-wrapped cues
 * stored in the subtitle manager. Results are dropped if the manager's generation moved on during
 * the fetch. On failure, the video is marked "error", a 429 sets a back-off time, and one
 * DelayedCacheJob per video is scheduled unless the status was 403. On success, cues are trimmed,
 * filtered and wrapped at 76 characters, then cut into time slices weighted by line length and
 * saved together with a segment entry.
 */
package app.player

import android.net.Uri
import app.channels.CaptionFetcher
import app.channels.SubtitleCue
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Background subtitle fetch coroutine. */
class CaptionFetchJob(
    private val segTok: String,
    private val cid: String,
    private val lang1: String,
    private val origin: String?,
    private val lang2: String,
    private val generation: Long,
    private val cache: SubtitleManager,
    private val startSec: Double,
    private val holdSec: Double,
    private val uri: Uri,
    private val startMs: Long,
    private val endMs: Long,
    private val liveOffsetMs: Long,
) {
    /** The coroutine body the Java caller launches. */
    @JvmField val block: suspend (CoroutineScope) -> Unit = { run() }

    suspend fun run() {
        val result = withContext(Dispatchers.IO) {
            CaptionFetcher(segTok, cid, lang1, origin, lang2).run()
        }
        // A newer generation means the subtitle state was reset, so a stale result must not be
        // written.
        if (generation != cache.generation) return

        if (!result.ok) {
            cache.inFlight.remove(segTok)
            cache.loadStates[segTok] = "error"
            if (result.statusCode == 429) cache.nextFetchAtMs = System.currentTimeMillis() + result.retryAfterMs
            // An active entry in pendingJobs blocks a second retry job for the same video.
            if (result.statusCode != 403 && (cache.pendingJobs[segTok]?.isActive != true)) {
                cache.pendingJobs[segTok] = cache.scope.launch {
                    DelayedCacheJob(result, generation, cache, segTok, uri, startMs, endMs, liveOffsetMs).run()
                }
            }
            return
        }

        val cues = result.cues.mapNotNull { item ->
            val text = item.textVi.trim()
            if (text.isEmpty() || cache.japaneseRegex.containsMatchIn(text)) return@mapNotNull null
            val start = maxOf(0.0, item.start)
            // Every cue lasts at least 1 s, and a cue with no end time lasts 2.5 s; for example, a
            // start of 10.0 with an end of 0 gives an end of 12.5.
            var end = if (item.end > 0.0) maxOf(start + 1.0, item.end) else start + 2.5
            end = maxOf(start + 1.0, end)
            val dur = end - start
            val normalized = Pattern.compile("\\s+").matcher(text.trim()).replaceAll(" ")
            // Break into lines of at most 76 characters on word boundaries.
            val parts = if (normalized.length <= 76) {
                listOf(normalized)
            } else {
                val lines = ArrayList<String>()
                val line = StringBuilder()
                for (word in normalized.split(" ")) {
                    if (line.isEmpty()) {
                        line.append(word)
                    } else if (line.length + 1 + word.length <= 76) {
                        line.append(' ')
                        line.append(word)
                    } else {
                        lines.add(line.toString())
                        line.setLength(0)
                        line.append(word)
                    }
                }
                if (line.isNotEmpty()) lines.add(line.toString())
                lines
            }
            if (parts.size <= 1) return@mapNotNull listOf(SubtitleCue(start, end, item.textJa.trim(), text))

            // Spread the original text over the lines in equal chunks.
            val original = item.textJa.trim()
            // Example: a 40-character original spread over 3 lines gives a chunk of 13, so the
            // pieces have 13, 13 and 14 characters, with the last piece taking the remainder.
            val originals = if (parts.size > 1 && original.isNotBlank() && original.length >= parts.size) {
                val chunk = (original.length.toDouble() / parts.size).toInt().coerceAtLeast(1)
                var from = 0
                parts.indices.map { index ->
                    val to = if (index == parts.size - 1) original.length else minOf(original.length, from + chunk)
                    original.substring(from, to).also { from = to }
                }
            } else {
                // An original that is blank or shorter than the line count goes whole on the first
                // line.
                List(parts.size) { if (it == 0) original else "" }
            }
            // Each line's share of the duration is its length, with a floor of 6, so very short
            // lines still get some time.
            val wt = parts.sumOf { maxOf(6, it.length).toDouble() }
            var partStart = start
            parts.mapIndexed { index, part ->
                val partEnd = if (index == parts.lastIndex) end else ((partStart + maxOf(6, part.length) / wt * dur) * 100.0).roundToLong() / 100.0
                val cue = SubtitleCue(
                    (partStart * 100.0).roundToLong() / 100.0,
                    maxOf(((partStart + 0.75) * 100.0).roundToLong() / 100.0, partEnd),
                    originals.getOrElse(index) { "" },
                    part,
                )
                partStart = partEnd
                cue
            }
        }.flatten()

        cache.cueLists[segTok] = cues
        cache.loadStates[segTok] = result.reason
        // The latest cue end, which is 0.0 when there are no cues, lets the segment cover the
        // whole track when that runs past holdSec; both ends of the segment are shifted by
        // startSec.
        val actualEnd = cues.fold(0.0) { max, cue -> if (cue.end > max) cue.end else max }
        cache.addSegment(SegmentEntry(segTok, startSec, maxOf(holdSec, actualEnd) + startSec, cues, result.reason))
    }
}
