/*
 * Ticks once a second and, while a channel is set and owner.isPlayingSource() is true, counts
 * attempts and reloads the channel at fixed points. The reload is tagged "start" at attempt 3,
 * "v60" once at 60 or more, and "hb" every 20 attempts after the last reload.
 */
package app.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Stream heartbeat coroutine loop. */
class HeartbeatLoop(
    private val owner: ChannelLoader,
) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(1_000)
            val channel = owner.channel
            if (channel != null && owner.isPlayingSource() as Boolean) {
                owner.attempts++
                when {
                    owner.attempts == 3 -> {
                        owner.lastReportAttempt = 3
                        owner.sendReport(channel, "start")
                    }

                    // The v60Sent flag limits the v60 reload to a single run, and because this
                    // branch comes before hb, it takes precedence at 60.
                    owner.attempts >= 60 && !owner.v60Sent -> {
                        owner.v60Sent = true
                        owner.lastReportAttempt = owner.attempts
                        owner.sendReport(channel, "v60")
                    }

                    // Example: after the reload at 3, hb fires at 23 and 43, v60 takes attempt 60,
                    // and hb then fires at 80 and 100.
                    owner.attempts > 3 && owner.attempts - owner.lastReportAttempt >= 20 -> {
                        owner.lastReportAttempt = owner.attempts
                        owner.sendReport(channel, "hb")
                    }
                }
            }
        }
    }
}
