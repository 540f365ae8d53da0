/*
 * Handles a server-announced update check. It shows the dialog when update info exists; when none
 * exists, it toasts and keeps updateCheckInProgress set for 30 seconds.
 */
package app.alvedex.ui

import app.update.UpdateInstaller
import com.calretec.jptv.MainActivity
import kotlinx.coroutines.delay

internal suspend fun updateDialogTask(activity: MainActivity) {
    val updateInfo = UpdateInstaller.fetchUpdateInfo()
    // This is checked after the fetch because the activity may have closed while the fetch was
    // suspended.
    if (activity.isFinishing || activity.isDestroyed) return
    if (updateInfo != null) {
        activity.otaDialogHelper.show(updateInfo, true)
    } else {
        activity.showToast("Phiên bản ứng dụng đã cũ, vui lòng cập nhật bản mới")
        // Chờ 30 giây rồi mới xóa cờ đang kiểm tra cập nhật
        delay(30000)
        activity.updateCheckInProgress = false
    }
}
