/*
 * Waits 4 seconds, then fetches update info and shows a non-user-initiated dialog, but only if
 * info exists and the activity is still alive.
 */
package app.alvedex.ui

import app.update.UpdateInstaller
import com.calretec.jptv.MainActivity
import kotlinx.coroutines.delay

internal suspend fun checkUpdateTask(activity: MainActivity) {
    delay(4000)
    val updateInfo = UpdateInstaller.fetchUpdateInfo()
    if (updateInfo != null && !activity.isFinishing && !activity.isDestroyed) {
        activity.otaDialogHelper.show(updateInfo, false)
    }
}
