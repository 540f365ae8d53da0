/*
 * Loads one channel's programs on an IO thread and applies them only if the right panel still
 * shows that channel. It caches them, records title translations and fills the EPG adapter. An
 * empty result shows the no-EPG message.
 */
package app.alvedex.ui

import android.view.View
import app.channels.ChannelItem
import app.channels.ChannelRepository
import app.channels.EpgTitleTr
import app.channels.ProgramListLoader
import com.calretec.jptv.MainActivity
import com.calretec.jptv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadEpgTask(channelId: String, activity: MainActivity) {
    // Suspends here until the list returns, with the load running on the IO dispatcher.
    val programs = ChannelRepository
        .fetchProgramList(channelId)
    // Bỏ qua kết quả nếu người dùng đã chuyển sang kênh khác trong lúc chờ
    if (!activity.rightPanelVisible || activity.currentChannel?.cid != channelId) return
    if (programs.isNotEmpty()) {
        activity.epgCache[channelId] = programs
        for (p in programs) {
            // Programs with neither translation add no map entry.
            if (p.titleVi.isBlank() && p.titleRm.isBlank()) continue
            // Entries are keyed by raw title, so a repeated title keeps the last program's pair. A
            // blank side falls back to the raw title; for example, titleVi "A" with a blank
            // titleRm gives vi "A" and rm raw.
            activity.translationMap[p.titleRaw] = EpgTitleTr(
                p.titleVi.ifBlank { p.titleRaw },
                p.titleRm.ifBlank { p.titleRaw }
            )
        }
        // This is called once the cache and translation map hold this channel's data.
        activity.updateChannelInfo()
        activity.binding.epgStatus.visibility = View.GONE
        activity.binding.epgList.visibility = View.VISIBLE
        val adapter = activity.epgAdapter
        val lang = activity.prefs.getEpgLanguage()
        // clientNow: thời điểm hiện tại, bù độ lệch đồng hồ nếu có
        val clientNow = System.currentTimeMillis() + activity.clockOffsetMs
        // All adapter fields are set before notifyDataSetChanged, so the rebind uses the new
        // programs, language, map and time together.
        adapter.items = programs
        adapter.language = lang
        adapter.translationMap = activity.translationMap
        adapter.nowMillis = clientNow
        adapter.notifyDataSetChanged()
        // Posted to the list's message queue so it runs on the UI thread after the current work.
        activity.binding.epgList.post(EpgRefreshRunnable(activity))
    } else {
        activity.binding.epgList.visibility = View.GONE
        activity.binding.epgStatus.text = activity.getString(R.string.label_no_epg)
        activity.binding.epgStatus.visibility = View.VISIBLE
    }
}
