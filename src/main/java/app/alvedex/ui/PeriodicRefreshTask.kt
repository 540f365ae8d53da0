/*
 * Loops until the scope is cancelled. Every 60 seconds it refreshes the channel list and leaves
 * the splash alone. Because the delay comes first, the first refresh happens one minute after
 * start.
 */
package app.alvedex.ui

import com.calretec.jptv.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.periodicRefreshTask(activity: MainActivity) {
    while (isActive) {
        delay(60_000) // 60 giây
        activity.fetchChannelList(dismissSplashOnDone = false)
        // Tải lại EPG nếu đã quá 5 phút kể từ lần đồng bộ gần nhất
        if (System.currentTimeMillis() - activity.clockSyncedAtMs > 5 * 60 * 1000) {
            activity.loadEpgData()
        }
    }
}
