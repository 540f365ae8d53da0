/*
 * Polls the controller every 120 ms to update subtitle cues and to spot stalls, asking for a
 * reconnect when playback stops advancing. While p.isPlaying() is true and the live offset is positive, an
 * offset unchanged for more than 16 s counts as frozen. Otherwise, buffering that has lasted more
 * than 16 s since bufferStartMs triggers the reconnect.
 */
package app.player

import android.os.SystemClock
import androidx.media3.common.Player
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Playback watchdog coroutine loop. */
class WatchdogLoop(
    private val monitor: PlaybackController,
) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(120)
            // With no player, the loop skips to the next tick.
            val p = monitor.player ?: continue
            val liveOffset = monitor.liveOffsetMs(p)
            val playing = p.isPlaying
            monitor.subtitleManager.updateCues(liveOffset)

            val retryJob = monitor.retryJob
            // Cues are still updated while paused or retrying, but the stall checks are not, so no
            // reconnect is scheduled while a retry job is active.
            if (monitor.userPaused || monitor.channel == null || retryJob?.isActive == true) continue

            val now = SystemClock.elapsedRealtime()
            if (playing && liveOffset > 0L) {
                if (liveOffset != monitor.lastLiveOffsetMs) {
                    monitor.lastLiveOffsetMs = liveOffset
                    monitor.switchStartMs = now
                } else if (now - monitor.switchStartMs > 16_000L) {
                    // Resetting the timer means a stream that is still frozen triggers again only
                    // after another 16 s.
                    monitor.switchStartMs = now
                    monitor.scheduleReconnect("Luồng bị đứng, đang chuyển máy chủ")
                }
            } else if (p.playbackState == Player.STATE_BUFFERING && // 2 = buffering
                monitor.bufferStartMs > 0L &&
                now - monitor.bufferStartMs > 16_000L
            ) {
                // This restarts the buffering clock, so the reconnect fires at most once per 16 s.
                monitor.bufferStartMs = now
                monitor.scheduleReconnect("Kết nối chậm, đang chuyển nút mạng")
            }
        }
    }
}
