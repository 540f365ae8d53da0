/*
 * Fetches fresh channel data with the given token, stores any new stream token under the returned
 * viewer id, and then prepares the stream again, but only if the controller still holds the
 * requested channel.
 */
package app.player

import androidx.media3.exoplayer.ExoPlayer
import app.channels.ChannelItem
import app.channels.ChannelRepository
import kotlinx.coroutines.CoroutineScope

/** Refreshes the channel credentials and prepares the stream again if the channel is still current. */
class SyncTitleJob(
    private val viewerId: String,
    private val request: ChannelItem,
    private val owner: PlaybackController,
    private val player: ExoPlayer,
) {
    /** The coroutine body the Java caller launches. */
    @JvmField val block: suspend (CoroutineScope) -> Unit = { run() }

    suspend fun run() {
        val fresh = ChannelRepository.fetchChannelsAsync(viewerId, request.cid, vipToken = owner.prefs.getVipToken(), prefs = owner.prefs)
        // A missing or blank viewer id falls back to the viewer id passed in.
        val nextViewerId = fresh?.viewerId?.takeIf { it.isNotBlank() } ?: viewerId
        fresh?.streamAuthToken?.takeIf { it.isNotBlank() }?.let { owner.prefs.saveAuthToken(nextViewerId, it) }
        // This check runs after the suspending fetch, because the current channel may have changed
        // while it was in flight.
        if (owner.channel?.cid == request.cid) {
            owner.prepareStream(player, request, nextViewerId, owner.prefs.getAuthToken(nextViewerId))
        }
    }
}
