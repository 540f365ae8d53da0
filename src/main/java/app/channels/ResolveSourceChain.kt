/*
 * The body of ChannelRepository.fetchChannelsAsync, run on the IO dispatcher. It walks the CDN
 * hosts chosen for the channel (CdnHostSelector.selectHosts at the current rotation index, blocked
 * hosts left out while any other is left), gets each host's session pass through
 * SessionManager.restoreSession (a fresh one when forceRefresh is set) and asks that host for the
 * channel list with the pass and the VIP token. A host that fails is blocked by fetchChannels and
 * the next one is tried; the first list that comes back is the result, carrying the viewer id it
 * was asked for. null when every host failed. flag, which no caller sets, changes nothing; the
 * trailing continuation (null from ChannelRepository) is not kept, withContext supplies its own.
 */
package app.channels

import android.net.Uri
import app.session.CdnHostSelector
import app.session.SessionManager
import kotlinx.coroutines.CoroutineScope

class ResolveSourceChain(
    private val prefs: TvPrefs,
    private val vid: String,
    private val forceRefresh: Boolean,
    private val cid: String,
    private val vipToken: String,
    @Suppress("unused") private val flag: Boolean,
) : suspend (CoroutineScope) -> ChannelsFetchResult? {

    override suspend fun invoke(p1: CoroutineScope): ChannelsFetchResult? {
        for (host in CdnHostSelector.selectHosts(CdnHostSelector.hostIndex.get(), cid)) {
            val pass = SessionManager.restoreSession(host, prefs, forceRePow = forceRefresh)?.passToken.orEmpty()
            val result = ChannelRepository.fetchChannels(host, "?vid=" + Uri.encode(vid) + "&cid=" + Uri.encode(cid), pass, vipToken)
                ?: continue
            return ChannelsFetchResult.copyWithViewerId(result, vid)
        }
        return null
    }
}
