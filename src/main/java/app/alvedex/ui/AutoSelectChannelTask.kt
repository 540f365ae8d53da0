/*
 * Refreshes channels. If the current channel is VIP and VIP is inactive, it switches to the first
 * non-VIP channel, or does nothing when none exists.
 */
package app.alvedex.ui

import com.calretec.jptv.MainActivity
import kotlinx.coroutines.CoroutineScope

internal suspend fun autoSelectChannelTask(activity: MainActivity) {
    activity.fetchChannelList(dismissSplashOnDone = false)
    if (activity.currentChannel?.vip == true && !activity.prefs.isVipActive()) {
        activity.channels.firstOrNull { !it.vip }?.let { activity.selectChannel(it, autoHide = true) }
    }
}

/** The task as a coroutine block, the form Java launches (MainTask kind 0). */
class AutoSelectChannelTask(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = autoSelectChannelTask(activity)
}
