/*
 * Runs a VersionCheck for the channel id, channel name, video id and language on the IO
 * dispatcher, and suspends until it finishes.
 */
package app.player

import app.channels.ChannelItem
import app.channels.VersionCheck
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** One-off stream report. */
class ReportJob(
    private val request: ChannelItem,
    private val videoId: String,
    private val lang: String,
    private val owner: ChannelLoader,
) {
    /** The coroutine body the Java caller launches. */
    @JvmField val block: suspend (CoroutineScope) -> Unit = { run() }

    suspend fun run() {
        withContext(Dispatchers.IO) {
            VersionCheck(request.cid, request.name, videoId, lang).run()
        }
    }
}
