/*
 * The availability check, run at start-up (with the viewer id and prefs) and after repeated stream
 * errors (with neither). It asks the API (base string 0, path string 27) for the remote
 * configuration and hands the reply to CdnHostSelector.parseRemoteConfig, which replaces the CDN
 * origins and the preferred one. Whether the server answered with success sets
 * AccessState.granted. The stored cookies go along when prefs are given. run returns whether a
 * configuration was taken; failures never escape and leave everything as it was.
 */
package app.channels

import android.net.Uri
import app.access.AccessState
import app.session.CdnHostSelector
import app.session.StringDecoder
import okhttp3.Request

class CheckAvailability(val vid: String, val prefs: TvPrefs?) {

    fun run(): Boolean {
        return try {
            val query = if (vid.isBlank()) "" else "?vid=" + Uri.encode(vid)
            val builder = Request.Builder().url(StringDecoder.decode(0) + StringDecoder.decode(27) + query)
                .header("Cache-Control", "no-store")
            val cookie = prefs?.getCookieHeader().orEmpty()
            if (cookie.isNotBlank()) builder.header("Cookie", cookie)
            ChannelRepository.getHttpClient().newCall(builder.build()).execute().use { response ->
                AccessState.granted = response.isSuccessful
                response.isSuccessful && CdnHostSelector.parseRemoteConfig(response.body?.string().orEmpty())
            }
        } catch (e: Exception) {
            false
        }
    }
}
