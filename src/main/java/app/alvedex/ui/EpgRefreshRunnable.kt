/*
 * Posted on the guide list after LoadEpgTask fills it: scrolls the list so the programme airing
 * now is the first row.
 */
package app.alvedex.ui

import androidx.recyclerview.widget.LinearLayoutManager
import app.channels.EpgProgram
import com.calretec.jptv.MainActivity

class EpgRefreshRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        val adapter = activity.epgAdapter
        val now = adapter.nowMillis
        val index = adapter.items.indexOfFirst { (it as EpgProgram).endMs > now }
        if (index < 0) return
        (activity.binding.epgList.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(index, 0)
    }
}
