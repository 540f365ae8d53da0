/*
 * The HTTP client that every other client of the app derives from (built once), and the okio path
 * of a folder (Coil's disk cache).
 *
 * Host mapping: the system property "jptv.hosts" lists name=origin pairs separated by commas, e.g.
 * "translate.googleapis.com=http://127.0.0.1:8080,downloads.example=http://127.0.0.1:8080". A
 * request to a listed host name is sent to that origin instead, with its path and query unchanged
 * and the original name kept in the Host header, as a name resolved to another address would be;
 * the response carries the original request, so callers (ExoPlayer's data source) see its URL.
 * The setting is read on each request; unset, it changes nothing.
 */
package app.util

import java.io.File
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Path
import okio.Path.Companion.toOkioPath

object SharedHttpClient {

    private val shared: OkHttpClient by lazy {
        OkHttpClient.Builder().addInterceptor(Interceptor { chain ->
            chain.proceed(mapHost(chain.request())).newBuilder().request(chain.request()).build()
        }).build()
    }

    @JvmStatic
    fun sharedClient(): OkHttpClient = shared

    @JvmStatic
    fun toPath(dir: File): Path = dir.toOkioPath()

    private fun mapHost(request: Request): Request {
        val url = request.url
        for (entry in System.getProperty("jptv.hosts").orEmpty().split(',')) {
            if (!entry.substringBefore('=').trim().equals(url.host, ignoreCase = true)) continue
            val target = entry.substringAfter('=', "").trim().toHttpUrlOrNull() ?: continue
            val mapped = url.newBuilder().scheme(target.scheme).host(target.host).port(target.port).build()
            return request.newBuilder().url(mapped).header("Host", url.host).build()
        }
        return request
    }
}
