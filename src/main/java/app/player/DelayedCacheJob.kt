/*
 * Waits for the server's retry-after time, with a floor of 1,500 ms, and then requests the
 * subtitle segment again. The request is skipped if the manager's generation changed in the
 * meantime or cues for the key have already arrived.
 */
package app.player

import android.net.Uri
import app.channels.SubtitlesFetchResult
import kotlinx.coroutines.delay

/** Deferred subtitle prefetch after a retryable load failure. */
class DelayedCacheJob(
    private val result: SubtitlesFetchResult,
    private val generation: Long,
    private val cache: SubtitleManager,
    private val key: String,
    private val uri: Uri,
    private val startMs: Long,
    private val endMs: Long,
    private val liveOffsetMs: Long,
) {
    suspend fun run() {
        // For example, a retryAfterMs of 0 waits 1,500 ms, and a value of 4,000 waits 4,000 ms.
        delay(if (result.retryAfterMs < 1_500L) 1_500L else result.retryAfterMs)
        if (generation == cache.generation && !cache.cueLists.containsKey(key)) {
            cache.onSegmentRequest(uri, startMs, endMs, liveOffsetMs)
        }
    }
}
