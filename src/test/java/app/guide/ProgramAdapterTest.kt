/*
 * Checks how ProgramAdapter binds a programme row, without a RecyclerView: each bind creates a
 * holder under a FrameLayout and binds one position. The test first sets items, title language,
 * title map and nowMillis. The bound row then shows the time range, a suffix and selection for the
 * programme on air, and a progress bar with the share already aired. The title comes from the
 * programme's own Vietnamese title, else from translationMap, else the raw title.
 */
package app.guide

import android.view.View
import android.widget.FrameLayout
import app.channels.EpgProgram
import app.channels.EpgTitleTr
import app.channels.Language
import app.databinding.ItemProgramBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProgramAdapterTest {
    private val start = 1_704_103_200_000L // 2024-01-01 10:00 UTC, 17:00 in Ho Chi Minh City
    private val hour = 3_600_000L
    private val adapter = ProgramAdapter()
    private val parent = FrameLayout(RuntimeEnvironment.getApplication())

    /**
     * Each call makes a fresh holder of view type 0, so a bind cannot reuse state from an earlier
     * one.
     */
    private fun bind(i: Int): ItemProgramBinding {
        val holder = adapter.onCreateViewHolder(parent, 0)
        adapter.onBindViewHolder(holder, i)
        return holder.binding
    }

    @Test
    fun theProgrammeOnAirIsMarkedLiveWithItsAiredShareAndTheOthersHideTheBar() {
        // Set as LoadEpgTask sets them: programmes, title language, title map and the time.
        adapter.items = listOf(
            EpgProgram(start - hour, start, "前の番組", "", "", "", ""),
            EpgProgram(start, start + hour, "ニュース", "", "Thời sự", "", ""),
            EpgProgram(start + hour, start + 2 * hour, "映画", "", "", "", ""))
        adapter.language = Language.VI
        adapter.translationMap = mapOf("映画" to EpgTitleTr("Phim truyện", "Eiga"))
        // Fifteen minutes into a one-hour programme: 15/60 gives the 25 checked below.
        adapter.nowMillis = start + 15 * 60_000
        assertEquals(3, adapter.itemCount)
        val (past, live, next) = (0..2).map { bind(it) }
        assertEquals("17:00 - 18:00 · Đang phát", live.time.text.toString())
        assertEquals(true, live.root.isSelected)
        assertEquals(View.VISIBLE, live.progress.visibility)
        assertEquals(25, live.progress.progress)
        assertEquals("Thời sự", live.title.text.toString())
        assertEquals("16:00 - 17:00", past.time.text.toString())
        assertEquals(listOf(false, View.GONE, "前の番組"), listOf(past.root.isSelected, past.progress.visibility, past.title.text.toString()))
        assertEquals("Phim truyện", next.title.text.toString())
        assertEquals(View.GONE, next.progress.visibility)
    }

    @Test
    fun aProgrammeJustStartedShowsTheMinimumShareAndOneEndingNowIsOver() {
        adapter.items = listOf(EpgProgram(start, start + hour, "A", "", "", "", ""), EpgProgram(start + hour, start + 2 * hour, "B", "", "", "", ""))
        // One second of 3600 rounds to 0 %, yet the bar shows 2, the minimum for a programme on
        // air.
        adapter.nowMillis = start + 1_000
        assertEquals(2, bind(0).progress.progress)
        // At exactly A's end, A is over and B is live, so an end is exclusive and a start
        // inclusive.
        adapter.nowMillis = start + hour
        assertEquals(listOf(false, true), listOf(bind(0).root.isSelected, bind(1).root.isSelected))
        assertEquals("18:00 - 19:00 · Đang phát", bind(1).time.text.toString())
    }
}
