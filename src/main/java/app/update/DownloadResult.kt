/*
 * Outcome of ApkDownloader.download: the verified APK file, or a user-facing failure message.
 */
package app.update

import java.io.File

sealed class DownloadResult {
  class Success(val file: File) : DownloadResult()

  class Failure(val message: String) : DownloadResult()
}

/** The names LoginStatusCoroutine matches the two outcomes by. */
typealias DownloadSuccess = DownloadResult.Success
typealias DownloadFailure = DownloadResult.Failure
