/*
 * Runs a PlaybackReport for the channel id, channel name, viewer id and event on the IO
 * dispatcher, and suspends until it finishes.
 */
package app.player

import app.channels.ChannelItem
import app.channels.PlaybackReport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** One-off stream report. */
class ReportJob(
    private val request: ChannelItem,
    private val viewerId: String,
    private val event: String,
    private val owner: ChannelLoader,
) {
    /** The coroutine body the Java caller launches. */
    @JvmField val block: suspend (CoroutineScope) -> Unit = { run() }

    suspend fun run() {
        withContext(Dispatchers.IO) {
            PlaybackReport(request.cid, request.name, viewerId, event).run()
        }
    }
}
