/*
 * Coil fetcher for data: URIs (data:[mime][;base64],payload), which Coil 2 does not read itself:
 * the payload is decoded (base64 or percent-encoded text) into an in-memory image source that
 * keeps the URI's mime type, so the SVG decoder can pick up image/svg+xml logos.
 */
package app.alvedex.ui

import android.net.Uri
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options
import okio.Buffer
import okio.ByteString.Companion.decodeBase64
import okio.ByteString.Companion.encodeUtf8

class UriFetcher(private val data: Uri, private val options: Options) : Fetcher {

    override suspend fun fetch(): FetchResult {
        val uri = data.toString()
        val comma = uri.indexOf(',')
        val header = uri.substring(uri.indexOf(':') + 1, if (comma < 0) uri.length else comma)
        val payload = if (comma < 0) "" else uri.substring(comma + 1)
        val base64 = header.endsWith(";base64", ignoreCase = true)
        val mimeType = header.substringBefore(';').trim().ifEmpty { null }
        val bytes = if (base64) {
            payload.decodeBase64() ?: throw IllegalArgumentException("Invalid base64 payload in data URI")
        } else {
            Uri.decode(payload).encodeUtf8()
        }
        return SourceResult(
            source = ImageSource(Buffer().write(bytes), options.context),
            mimeType = mimeType,
            dataSource = DataSource.MEMORY,
        )
    }
}
