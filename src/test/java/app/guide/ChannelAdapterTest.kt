/*
 * Tests ChannelAdapter rows under Robolectric with native graphics. Each row is checked for
 * number, name and subtitle, the VIP badge, the favourite mark, the active colour and the signal
 * icon per strength. Also checked are which notifications setActive sends, and logos loaded from
 * the stub server and from a data URI. show() puts a RecyclerView holding the adapter into a
 * separately set-up plain Activity and idles the main looper so rows are bound before they are
 * read. The subtitle's programme comes from main.epgCache, which the test fills itself.
 */
package app.guide

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.alvedex.ui.MainCallback
import app.channels.ChannelCatalog
import app.channels.ChannelItem
import app.channels.ChannelSignal
import app.channels.EpgProgram
import app.channels.Strength
import app.channels.TvPrefs
import app.databinding.ItemChannelBinding
import com.calretec.jptv.MainActivity
import com.calretec.jptv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stub.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChannelAdapterTest {
    /**
     * The activity is only built, not created; the tests set its prefs and epgCache themselves.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).get()
    private val adapter = ChannelAdapter(MainCallback(main, 4), MainCallback(main, 5))
    /**
     * The tests rely on the catalogue's order: hdgd01 comes first, hdgd02 second, with an SVG
     * logo, and hdgd03 at position 2.
     */
    private val catalog = ChannelCatalog.buildChannelItems() as List<ChannelItem>

    /**
     * Runs the tasks queued on the main looper, such as layout passes and posted binds, so views
     * reflect the last change.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A 480x1200 content area is tall enough for every row the tests read to get a view holder.
     * idle() after submitList lets the layout pass bind them.
     */
    private fun show(items: List<ChannelItem>): RecyclerView {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val rv = RecyclerView(host)
        rv.layoutManager = LinearLayoutManager(host)
        rv.adapter = adapter
        host.setContentView(rv, ViewGroup.LayoutParams(480, 1200))
        adapter.submitList(items)
        idle()
        return rv
    }

    /**
     * findViewHolderForAdapterPosition is null for a row that was not laid out, so this holds only
     * for visible positions.
     */
    private fun RecyclerView.row(i: Int): ItemChannelBinding = (findViewHolderForAdapterPosition(i) as ChannelViewHolder).binding

    /**
     * Builds a non-catalogue item named "JPTV <cid>" with number "60" and category "VIP". The vip
     * flag decides the badge.
     */
    private fun item(cid: String, logo: String, vip: Boolean) =
        ChannelItem(cid, "JPTV $cid", logo, "60", "VIP", false, vip, false, false, false, false, 400, 0x7700)

    @Test
    fun catalogRowsShowNumberNameBadgeMarkAndTheSignalIconOfEachLevel() {
        StubServer.shared()
        // Five rows: four catalogue channels plus a VIP item with no logo. The fourth catalogue
        // row gets no liveSignal, which covers the "none" case.
        val items = catalog.take(4) + item("vip01", "", true)
        items[0].liveSignal = ChannelSignal(Strength.STRONG, 3, "")
        items[1].liveSignal = ChannelSignal(Strength.MEDIUM, 2, "")
        items[2].liveSignal = ChannelSignal(Strength.WEAK, 1, "")
        // A programme on air for the second channel: its title becomes that row's subtitle.
        main.prefs = TvPrefs(main)
        val now = System.currentTimeMillis()
        // A programme that began a minute ago and ends in an hour is on air now. Its Vietnamese
        // title has edge and double spaces, which the subtitle trims and collapses.
        main.epgCache["hdgd02"] = listOf(EpgProgram(now - 60_000, now + 3_600_000, "ニュース", "", " Tin tức  tối ", "", ""))
        val rv = show(items)
        // hdgd02 becomes the active row, and the favourite set {hdgd03} marks the row at position
        // 2 only.
        adapter.setActive("hdgd02", setOf("hdgd03"))
        idle()
        val ctx = rv.context
        // Rows 0 to 4 in order, named after the signal each one was given.
        val (strong, medium, weak, none, vip) = (0..4).map { rv.row(it) }
        assertEquals("01", strong.number.text.toString())
        assertEquals("NHK General", strong.name.text.toString())
        assertEquals("Tokyo", strong.subtitle.text.toString()) // no programme on air: the category
        assertEquals("Tin tức tối", medium.subtitle.text.toString())
        assertEquals(View.GONE, strong.vipBadge.visibility)
        assertEquals(View.VISIBLE, vip.vipBadge.visibility)
        // Favourite mark for the selected cid only; the active row is selected and recoloured.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.GONE), listOf(strong, medium, weak, none).map { it.selectedMark.visibility })
        assertTrue(medium.root.isSelected && !strong.root.isSelected)
        assertEquals(ctx.getColor(R.color.channel_name_active), medium.name.currentTextColor)
        assertEquals(ctx.getColor(R.color.channel_name_inactive), strong.name.currentTextColor)
        // Strong: its bar with the tint list; medium and weak: their bars with a colour filter.
        assertEquals(listOf(R.drawable.ic_signal_strong, R.drawable.ic_signal_medium, R.drawable.ic_signal_weak), listOf(strong, medium, weak).map { shadowOf(it.signalIcon.drawable).createdFromResId })
        assertEquals(ctx.getColor(R.color.signal_strong_tint), strong.signalIcon.imageTintList!!.defaultColor)
        assertEquals(null, strong.signalIcon.colorFilter)
        assertEquals(null, medium.signalIcon.imageTintList)
        // PorterDuffColorFilter compares by colour and mode, so an equal filter built here matches
        // the one the row set.
        assertEquals(PorterDuffColorFilter(ctx.getColor(R.color.signal_medium), PorterDuff.Mode.SRC_ATOP), medium.signalIcon.colorFilter)
        assertEquals(PorterDuffColorFilter(ctx.getColor(R.color.signal_weak), PorterDuff.Mode.SRC_ATOP), weak.signalIcon.colorFilter)
        // No signal reading: the icon keeps its space, hidden.
        assertEquals(View.INVISIBLE, none.signalIcon.visibility)
        assertEquals(View.VISIBLE, weak.signalIcon.visibility)
    }

    @Test
    fun setActiveRefreshesOnlyTheOldAndNewRowsUnlessTheMarksChange() {
        val calls = mutableListOf<String>()
        // The observer is registered after this submit, so only setActive's notifications are
        // recorded.
        adapter.submitList(catalog)
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { calls += "all" }
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { calls += "$positionStart+$itemCount" }
        })
        val bs11 = adapter.indexOfCid("bs11")
        adapter.setActive("hdgd03", emptySet<String>()) // from no active row: only the new one
        assertEquals(listOf("2+1"), calls)
        adapter.setActive("bs11", emptySet<String>())
        // The move from hdgd03 to bs11 refreshes the old row at 2 and the new row at bs11's index.
        assertEquals(listOf("2+1", "2+1", "$bs11+1"), calls)
        adapter.setActive("bs11", emptySet<String>()) // nothing changed
        adapter.setActive("gone", emptySet<String>()) // a cid no longer listed is skipped
        // Only one entry is added. Repeating bs11 notifies nothing, while "gone" refreshes the old
        // bs11 row and skips the new one because its index is -1.
        assertEquals(listOf("2+1", "2+1", "$bs11+1", "$bs11+1"), calls)
        calls.clear()
        // A changed favourite set can move marks on any row, so the whole list is redrawn through
        // onChanged.
        adapter.setActive("bs02", setOf("bs11")) // a new favourite set: every row
        assertEquals(listOf("all"), calls)
        assertEquals(-1, adapter.indexOfCid("gone"))
    }

    @Test
    fun pngAndSvgLogosFromTheStubAndADataUriAreDecodedIntoTheRowsThroughTheAppsImageLoader() {
        val stub = StubServer.shared()
        val svg = "<svg xmlns='http://www.w3.org/2000/svg' width='40' height='20'><rect width='40' height='20' fill='#ff0000'/></svg>"
        // The SVG travels inside a data: URI as single-line Base64; NO_WRAP keeps line breaks out
        // of the URI.
        val data = item("data1", "data:image/svg+xml;base64," + Base64.encodeToString(svg.toByteArray(), Base64.NO_WRAP), false)
        val rv = show(listOf(catalog[0], catalog[1], data)) // hdgd01.png, hdgd02.svg
        val logos = (0..2).map { rv.row(it).logo }
        val deadline = System.currentTimeMillis() + 15000
        // Logos decode off the main thread, so the loop idles the looper and sleeps until every
        // row has a drawable, or 15 s pass.
        while (logos.any { it.drawable == null } && System.currentTimeMillis() < deadline) { idle(); Thread.sleep(20) }
        // Each bitmap is copied to ARGB_8888 so getPixel works whatever config the loader chose.
        val bitmaps = logos.map { (it.drawable as BitmapDrawable).bitmap.copy(Bitmap.Config.ARGB_8888, false) }
        assertTrue(stub.requests().containsAll(listOf("/logos/hdgd01.png", "/logos/hdgd02.svg")))
        // PNG: opaque pixels of the stub's background colour; SVG: its rounded square's colour in the
        // middle and a transparent corner; data: URI: the red rectangle.
        val (png, remoteSvg, dataSvg) = bitmaps
        assertEquals(255, Color.alpha(png.getPixel(png.width - 1, 0)))
        assertTrue(png.width > 0 && png.height == png.width)
        assertEquals(255, Color.alpha(remoteSvg.getPixel(remoteSvg.width / 2, remoteSvg.height / 4)))
        assertEquals(0, Color.alpha(remoteSvg.getPixel(0, 0)))
        assertEquals(Color.RED, dataSvg.getPixel(dataSvg.width / 2, dataSvg.height / 2))
        // The app's own loader: its disk cache directory holds the downloaded logos.
        assertTrue(File(rv.context.cacheDir, "coil_logo_cache").isDirectory)
    }
}
