/*
 * Runs the startup steps in one coroutine, with each step finishing before the next begins: the
 * availability check runs on an IO thread, then VIP status, the channel list and EPG data are
 * loaded.
 */
package app.alvedex.ui

import app.channels.ChannelRepository
import app.channels.CheckAvailability
import com.calretec.jptv.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Các bước lúc khởi động, chạy tuần tự:
 * kiểm tra vid, trạng thái VIP, danh sách kênh, EPG.
 */
internal suspend fun startupSequence(activity: MainActivity) {
    activity.prefs.let { p ->
        val vid = p.getOrCreateVid()
        withContext(Dispatchers.IO) { CheckAvailability(vid, p).run() }
    }

    activity.refreshVipStatus()
    // Of the shown callers, only this one passes true, so only the startup fetch dismisses the
    // splash.
    activity.fetchChannelList(dismissSplashOnDone = true)
    activity.loadEpgData()
}
