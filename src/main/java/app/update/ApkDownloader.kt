/*
 * Downloads an OTA APK into an "updates" cache folder, first writing a ".part" file while hashing
 * it with SHA-256 and reporting progress on the main dispatcher. When the hash matches the
 * release, the part file is moved to its final name. Every failure comes back as a
 * DownloadResult.Failure carrying a user-facing message, and the partial file is removed where
 * possible.
 */
package app.update

import app.channels.ChannelRepository
import app.channels.OtaReleaseInfo
import com.calretec.jptv.MainActivity
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

object ApkDownloader {
  suspend fun download(
    activity: MainActivity,
    release: OtaReleaseInfo,
    callback: (Int, Long, Long) -> Unit
  ): DownloadResult {
    return withContext(Dispatchers.IO) {
      val updateDir = File(activity.cacheDir, "updates").apply { if (!exists()) mkdirs() }

      // Clean up old updates AND any temporary files
      try {
        // Every file in the folder is removed, including earlier finished APKs. A failed delete is
        // ignored.
        updateDir.listFiles()?.forEach { it.delete() }
      } catch (e: Exception) {
      }

      val target = File(updateDir, "tv-ota-v${release.versionCode}.apk")
      val tempFile = File(updateDir, "tv-ota-v${release.versionCode}.part")

      try {
        val request = Request.Builder().url(release.apkUrl).get().build()
        ChannelRepository.getHttpClient().newCall(request).execute().use { response ->
          if (!response.isSuccessful) {
            return@withContext DownloadResult.Failure(
              "Tải bản cập nhật thất bại (HTTP ${response.code})"
            )
          }

          val body = response.body ?: return@withContext DownloadResult.Failure(
            "Không nhận được dữ liệu APK"
          )

          // The server length is preferred. When it is unknown (-1) or zero, the size from the
          // release info is used instead.
          val total = if (body.contentLength() > 0) body.contentLength() else release.sizeBytes
          val digest = MessageDigest.getInstance("SHA-256")
          var written = 0L
          var lastPercent = -1

          body.byteStream().use { input ->
            FileOutputStream(tempFile).use { output ->
              val buffer = ByteArray(16 * 1024)
              while (true) {
                val read = input.read(buffer)
                if (read <= 0) break
                output.write(buffer, 0, read)
                digest.update(buffer, 0, read)
                written += read
                // With total 32768 and written 8192, this gives 25. The clamp keeps the value at
                // 100 when the server sends more bytes than expected.
                val percent = if (total <= 0L) 0 else ((written * 100L) / total).toInt()
                  .coerceIn(0, 100)
                // The callback runs only when the whole percent changes, at most 101 times, which
                // keeps switches to the Main dispatcher few.
                if (percent != lastPercent) {
                  lastPercent = percent
                  withContext(Dispatchers.Main) {
                    callback(percent, written, total)
                  }
                }
              }
              output.flush()
            }
          }

          // The digest covers exactly the bytes written to the part file, so the check applies to
          // the file that will be installed.
          val actualSha = digest.digest().joinToString(separator = "") { "%02x".format(it) }
          if (!actualSha.equals(
              release.sha256,
              ignoreCase = true
            )
          ) {
            tempFile.delete()
            return@withContext DownloadResult.Failure(
              "Tệp cài đặt bị lỗi, vui lòng thử tải lại"
            )
          }

          if (target.exists()) target.delete()
          // If the rename fails, the file is copied and the part file deleted, so the result still
          // ends up at the target path.
          if (!tempFile.renameTo(target)) {
            tempFile.copyTo(target, overwrite = true)
            tempFile.delete()
          }
          DownloadResult.Success(target)
        }
      } catch (e: Exception) {
        // Network, file or hash errors all land here. Only the part file is removed, and a missing
        // exception message gets a default text.
        tempFile.delete()
        DownloadResult.Failure("Lỗi tải bản cập nhật: ${e.message ?: "Mạng không ổn định"}")
      }
    }
  }
}
