/*
 * Writes the offset-adjusted time, prefixed with "Tokyo", to both clock labels every 15 seconds
 * until the scope is cancelled.
 */
package app.alvedex.ui

import com.calretec.jptv.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import java.util.Date

internal suspend fun CoroutineScope.clockUpdateTask(activity: MainActivity) {
    while (isActive) {
        // Giờ hiện tại, bù thêm clockOffsetMs nếu lệch
        val tokyoTime = "Tokyo ${activity.timeFormat.format(Date(System.currentTimeMillis() + activity.clockOffsetMs))}"
        activity.binding.clockTop.text = tokyoTime
        activity.binding.clockBottom.text = tokyoTime
        // The labels are set before the delay, so the time appears at once, and the text can then
        // lag by up to 15 seconds.
        delay(15_000) // 15 giây
    }
}
