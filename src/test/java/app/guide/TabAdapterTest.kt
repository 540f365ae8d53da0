/*
 * Lays out the category tabs in a horizontal RecyclerView with 10 px of padding on each side and
 * checks the widths TabAdapter computes. When the list is wide enough, tabWidths plus tabSpacing
 * between tabs add up to the inner width. When it is too narrow, each tab keeps its text width
 * plus a fixed padding. A resize runs the adapter's layout listener, which updates measuredWidth
 * and tabWidths and resizes the tabs already bound.
 */
package app.guide

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.alvedex.ui.MainCallback
import app.channels.ChannelCatalog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.math.ceil

@RunWith(RobolectricTestRunner::class)
class TabAdapterTest {
    private val tabs = ChannelCatalog.categories as List<String>
    /**
     * The callback is given no activity; these tests never click a tab.
     */
    private val adapter = TabAdapter(tabs, MainCallback(null, 3))
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val rv = RecyclerView(host).apply {
        layoutManager = LinearLayoutManager(host, LinearLayoutManager.HORIZONTAL, false)
        setPadding(10, 0, 10, 0)
        adapter = this@TabAdapterTest.adapter
    }

    /**
     * Sets the list as content at the given width, idles so the layout pass runs, and returns each
     * child's laid-out width.
     */
    private fun layOut(width: Int): List<Int> {
        host.setContentView(rv, ViewGroup.LayoutParams(width, 60))
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until rv.childCount).map { rv.getChildAt(it).width }
    }

    @Test
    fun tabsStretchToFillTheListAndFollowItsWidth() {
        val widths = layOut(900)
        assertEquals(tabs.size, widths.size)
        // 900 minus 2 × 10 of padding leaves 880 for the tabs and the gaps between them.
        assertEquals(880, widths.sum() + adapter.tabSpacing * (tabs.size - 1))
        assertTrue(rv.getChildAt(0).isSelected && !rv.getChildAt(1).isSelected)
        // A wider list: the layout listener recomputes and resizes the bound tabs.
        rv.layoutParams = rv.layoutParams.apply { width = 1200 }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1180, adapter.measuredWidth)
        assertEquals(adapter.tabWidths!!.toList(), (0 until rv.childCount).map { rv.getChildAt(it).width })
        assertEquals(1180, adapter.tabWidths!!.sum() + adapter.tabSpacing * (tabs.size - 1))
    }

    @Test
    fun tabsTooWideForTheListKeepTheirTextWidthPlusPadding() {
        layOut(150)
        val first = rv.getChildAt(0) as android.widget.TextView
        val density = first.resources.displayMetrics.density
        // Natural width is the ceiling of the measured text width plus 16 dp rounded to pixels.
        val natural = tabs.map { ceil(first.paint.measureText(it).toDouble()).toInt() + Math.round(16 * density) }
        assertEquals(natural, adapter.tabWidths!!.toList())
        assertEquals(natural[0], first.width)
    }
}
