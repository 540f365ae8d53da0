/*
 * The two interceptors of the stream client (HttpClientProvider kind 4). Kind 0, an application
 * interceptor, sends the session pass under the header named by string 24 (as
 * ChannelRepository.fetchChannels does) with requests to the host the pass belongs to. Kind 1, a
 * network interceptor, hands a 32-byte wrapped segment key (the key part is its URL's k
 * parameter) and the pass to NativeCoreBridge.unwrapSegKey; when that gives nothing back (no
 * native library, or a failure), the response passes through unchanged.
 */
package app.session

import app.channels.ChannelRepository
import com.calretec.jptv.network.NativeCoreBridge
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class NativeKeyInterceptor(val kind: Int) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (kind == 0) {
            val header = StringDecoder.decode(24)
            val pass = ChannelRepository.lastPass
            val passHost = ChannelRepository.lastBaseUrl.toHttpUrlOrNull()?.host
            if (header.isBlank() || pass.isBlank() || passHost != request.url.host) return chain.proceed(request)
            return chain.proceed(request.newBuilder().header(header, pass).build())
        }
        val response = chain.proceed(request)
        val body = response.body
        if (!response.isSuccessful || body == null || body.contentLength() != 32L) return response
        val wrapped = body.bytes()
        val key = NativeCoreBridge.unwrapSegKey(wrapped, request.url.queryParameter("k").orEmpty(), ChannelRepository.lastPass)
        return response.newBuilder().body((if (key.isEmpty()) wrapped else key).toResponseBody(body.contentType())).build()
    }
}
