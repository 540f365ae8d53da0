/*
 * Launches the system package installer for a downloaded APK and asks UpdateChecker, off the main
 * thread, for release info, keeping only qualifying versions.
 */
package app.update

import android.content.Intent
import androidx.core.content.FileProvider
import app.channels.OtaReleaseInfo
import app.channels.UpdateChecker
import com.calretec.jptv.MainActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object UpdateInstaller {
  @JvmStatic
  fun installApk(activity: MainActivity, apkFile: File): Boolean {
    return try {
      val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", apkFile)
      val installIntent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/vnd.android.package-archive")
        // The read grant lets the installer open the URI. NEW_TASK starts it as its own task.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
      }
      activity.startActivity(installIntent)
      true
    } catch (e: Exception) {
      false
    }
  }


  suspend fun fetchUpdateInfo(): OtaReleaseInfo? {
    val update = withContext(Dispatchers.IO) {
      UpdateChecker.checkIfUpdateAvailable()
    }
    // Only releases with a version code above 9 count as updates
    return if (update != null && update.versionCode > 9) {
      update
    } else {
      null
    }
  }
}
