/*
 * Recovers from a player error by branching on the controller's error code, waiting, and then
 * replaying the same channel. Codes 401 and 403 clear stored token keys, advance the CDN host
 * index and force a fresh channel fetch. Codes 429, 500 and above, and 0 block the current
 * segment's host and advance the index instead. The replay happens only after the delay, and only
 * if the channel is unchanged and the user has not paused.
 */
package app.player

import app.channels.ChannelItem
import app.channels.ChannelRepository
import app.channels.CheckAvailability
import app.session.CdnHostSelector
import app.session.WrappingCounter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Delayed playback retry after a player error. */
class RetryJob(
    private val client: PlaybackController,
    private val request: ChannelItem,
    private val delayMs: Long,
) {
    /** The coroutine body the Java caller launches. */
    @JvmField val block: suspend (CoroutineScope) -> Unit = { run() }

    suspend fun run() {
        val status = client.lastHttpStatus
        var viewerId = client.prefs.getOrCreateVid()
        if (status == 401 || status == 403) {
            // The removed keys are exactly what makes the refetch below start without cached
            // tokens.
            client.prefs.prefs.edit().remove("jp_tv_auth_token").remove("jp_tv_auth_vid").apply()
            client.prefs.prefs.edit().remove("_ui_s1_p").remove("_ui_s1_t").remove("_ui_s1_v").apply()
            CdnHostSelector.hostIndex.updateAndGet(WrappingCounter())
            val fresh = ChannelRepository.fetchChannelsAsync(viewerId, request.cid, vipToken = client.prefs.getVipToken(), prefs = client.prefs, forceRefresh = true)
            viewerId = fresh?.viewerId?.takeIf { it.isNotBlank() } ?: viewerId
            fresh?.streamAuthToken?.takeIf { it.isNotBlank() }?.let { client.prefs.saveAuthToken(viewerId, it) }
        } else if (status == 429 || status >= 500 || status == 0) {
            if (client.failedUri.isNotBlank()) {
                // The host stays blocked for 90,000 ms, so the advanced host index is not sent
                // straight back to it.
                CdnHostSelector.blockHost(client.failedUri, 90_000L)
            }
            CdnHostSelector.hostIndex.updateAndGet(WrappingCounter())
            // From the third retry on, an availability check also runs and is awaited on the IO
            // dispatcher before the delay starts.
            if (client.retryCount >= 3) {
                withContext(Dispatchers.IO) { CheckAvailability("", null).run() }
            }
        }
        delay(delayMs)
        if (client.channel?.cid == request.cid && !client.userPaused) {
            // resetRetry is false, so the replay keeps the retry count and the H.264 fallback
            // as they are.
            client.playChannel(request, false)
        }
    }
}
