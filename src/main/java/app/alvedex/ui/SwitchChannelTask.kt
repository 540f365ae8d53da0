/*
 * After delayMillis, resolves the typed digits to a channel, then clears the digit buffer and
 * hint. It selects that channel, or toasts that no channel has that number.
 */
package app.alvedex.ui

import android.view.View
import com.calretec.jptv.MainActivity
import kotlinx.coroutines.delay

internal suspend fun switchChannelTask(delayMillis: Long, activity: MainActivity, channelNumber: String) {
    delay(delayMillis)
    // The buffer's contents are tried first. For example, a buffer of "12" with channelNumber "1"
    // tries 12, then falls back to 1.
    val channel = activity.channelDigitBuffer.toString().let { bufferNum ->
        activity.findChannelByNumber(bufferNum) ?: activity.findChannelByNumber(channelNumber)
    }
    activity.channelDigitBuffer.setLength(0)
    activity.binding.channelHint.visibility = View.GONE
    if (channel != null) {
        // Auto-hide applies only when neither the side panel nor the right panel is open.
        activity.selectChannel(channel, autoHide = !activity.sidePanelVisible && !activity.rightPanelVisible)
    } else {
        activity.showToast("Không có kênh số $channelNumber")
    }
}
