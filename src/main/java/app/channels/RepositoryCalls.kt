/*
 * The suspend entry points that ChannelRepository holds in static fields, so that Kotlin callers
 * write ChannelRepository.fetchProgramList(cid) and the like (with named arguments where they want
 * them). Each runs one of the coroutine-body classes on the IO dispatcher through withContext.
 */
package app.channels

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** ChannelRepository.fetchChannelsAsync: the channel list from the first CDN host that answers (ResolveSourceChain). */
class ChannelsFetchCall {
    suspend operator fun invoke(
        vid: String,
        cid: String,
        flag: Boolean = false,
        vipToken: String,
        prefs: TvPrefs,
        forceRefresh: Boolean = false,
    ): ChannelsFetchResult? = suspendCoroutineUninterceptedOrReturn { continuation ->
        ChannelRepository.fetchChannelsOnIo(vid, cid, flag, vipToken, prefs, forceRefresh, continuation, 0)
    }
}

/** ChannelRepository.fetchProgramList: one channel's programmes, translated (ProgramListLoader). */
class ProgramListCall {
    suspend operator fun invoke(cid: String): List<EpgProgram> = io(ProgramListLoader(cid, null))
}

/** ChannelRepository.fetchCidMap: the vi/rm pair of each channel id (CidMapLoader). */
class CidMapCall {
    suspend operator fun invoke(cids: List<String>): Map<String, EpgTitleTr> = io(CidMapLoader(cids, null))
}

/** ChannelRepository.fetchServerSchedule: every channel's programmes and the server clock offset (ServerScheduleLoader). */
class ScheduleCall {
    suspend operator fun invoke(): EpgSnapshot? = io(ServerScheduleLoader(2, null))
}

/** ChannelRepository.fetchVipStatus: whether the cookie still grants VIP (VipStatusFetcher). */
class VipStatusCall {
    suspend operator fun invoke(cookie: String, vid: String): VipLoginResult = io(VipStatusFetcher(cookie, vid, null))
}

@Suppress("UNCHECKED_CAST")
private suspend fun <R> io(body: Any): R = withContext(Dispatchers.IO, body as suspend CoroutineScope.() -> R)
