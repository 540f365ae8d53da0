/*
 * Refreshes channels. If the current channel is VIP and VIP is inactive, it switches to the first
 * non-VIP channel, or does nothing when none exists.
 */
package app.alvedex.ui

import com.calretec.jptv.MainActivity

internal suspend fun autoSelectChannelTask(activity: MainActivity) {
    activity.fetchChannelList(dismissSplashOnDone = false)
    if (activity.currentChannel?.isVip == true && !activity.prefs.isVipActive()) {
        activity.channels.firstOrNull { !it.isVip }?.let { activity.selectChannel(it, autoHide = true) }
    }
}
