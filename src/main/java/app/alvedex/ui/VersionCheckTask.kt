/*
 * Fetches update info and shows the dialog, treating it as user-initiated only once SessionManager
 * is initialized. With no info, it toasts the current version.
 */
package app.alvedex.ui

import app.session.SessionManager
import app.update.UpdateInstaller
import com.calretec.jptv.MainActivity
import kotlinx.coroutines.CoroutineScope

internal suspend fun versionCheckTask(activity: MainActivity) {
    val updateInfo = UpdateInstaller.fetchUpdateInfo()
    // The activity may have closed during the suspended fetch.
    if (activity.isFinishing || activity.isDestroyed) return
    if (updateInfo != null) {
        activity.otaDialogHelper.show(updateInfo, SessionManager.isInitialized)
    } else {
        // Phiên bản đã mới nhất, hiển thị Toast
        activity.showToast("Đang dùng bản mới nhất v1.1.7")
    }
}

/** The task as a coroutine block, the form Java launches (MainTask kind 6). */
class VersionCheckTask(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = versionCheckTask(activity)
}
