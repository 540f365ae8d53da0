/*
 * Outcome of ApkDownloader.download: the verified APK file, or a user-facing failure message.
 */
package app.update

import java.io.File

sealed class DownloadResult {
  class Success(val file: File) : DownloadResult()

  class Failure(val message: String) : DownloadResult()
}
