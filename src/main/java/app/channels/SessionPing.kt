/*
 * Tells the server that the VIP session sent in the cookie header ends (logout). The reply is not
 * read, and a blank cookie or a failed call is ignored, so the local logout always goes on. The
 * path is StringDecoder entry 31 after the base (0).
 */
package app.channels

import app.session.StringDecoder
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class SessionPing(val cookieHeader: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        if (cookieHeader.isBlank()) return
        try {
            val request = Request.Builder().url(StringDecoder.decode(0) + StringDecoder.decode(31))
                .header("Cookie", cookieHeader).post(ByteArray(0).toRequestBody()).build()
            ChannelRepository.getHttpClient().newCall(request).execute().close()
        } catch (e: Exception) {
        }
    }
}
