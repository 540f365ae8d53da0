/*
 * Runs MainActivity in a 960 by 540 dp landscape configuration against StubServer and drives it as
 * a user would, through clicks, key events and touches. Each test clears the request log, sets the
 * activity up and waits until there is a current channel and a filled channel list. The tests
 * cover start-up state, category filtering, switching by row, channel keys and typed digits, the
 * lock, favourites and subtitle mode kept in prefs, the programme guide and its language switch,
 * brightness by drag, and the settings dialog's server button. Results come from view state,
 * toasts, shared preferences, CdnHostSelector and the stub's request log.
 */
package com.calretec.jptv

import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.media3.ui.AspectRatioFrameLayout
import app.channels.ChannelItem
import app.session.CdnHostSelector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.StubServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class MainActivityTest {
    private val stub = StubServer.shared()
    private lateinit var main: MainActivity

    /** Idles the main looper in 50 ms steps (its clock moving with the wall clock) until the condition holds. */
    private fun waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /**
     * The list the channel adapter shows right now, after category filtering and favourite
     * ordering.
     */
    private fun shown(): List<ChannelItem> = main.channelAdapter.currentList

    /**
     * Scrolls the row into place and waits until the RecyclerView has bound a view holder for it;
     * findViewHolderForAdapterPosition stays null until layout runs on the looper.
     */
    private fun rowOf(cid: String): View {
        val index = main.channelAdapter.indexOfCid(cid)
        main.binding.channelList.scrollToPosition(index)
        waitFor("row $cid") { main.binding.channelList.findViewHolderForAdapterPosition(index) != null }
        return main.binding.channelList.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /**
     * Sends a full press, down then up, through the activity's dispatchKeyEvent.
     */
    private fun key(code: Int) {
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    @Before
    fun startUp() {
        stub.clearRequests()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Both conditions matter, because tests read shown() and currentChannel right away.
        waitFor("start-up") { main.currentChannel != null && shown().isNotEmpty() }
    }

    @Test
    fun startUpFillsTheListAndClockAndPlaysTheFirstChannel() {
        assertEquals(View.GONE, main.binding.splash.visibility)
        // With no tab chosen, every non-hidden channel is listed.
        assertEquals(main.channels.count { !it.hidden }, shown().size)
        assertTrue(main.binding.clockTop.text.matches(Regex("Tokyo \\d\\d:\\d\\d")))
        val cid = main.currentChannel!!.cid
        // awaitRequest waits up to 5000 ms for a playlist request naming the current channel.
        assertTrue(stub.awaitRequest("play.m3u8?cid=$cid", 5000))
    }

    @Test
    fun aCategoryTabFiltersTheList() {
        main.binding.btnChannels.performClick()
        val tabs = main.binding.categoryList
        // Tab rows appear only after the channel panel lays out, so the test waits for position 4.
        waitFor("tabs") { tabs.findViewHolderForAdapterPosition(4) != null }
        tabs.findViewHolderForAdapterPosition(4)!!.itemView.performClick() // "BS"
        waitFor("BS list") { shown().all { it.category == "BS" } }
        assertEquals(main.channels.count { it.category == "BS" && !it.hidden }, shown().size)
        tabs.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // "VIP"
        // The VIP tab lists only VIP channels; isNotEmpty stops an empty list from passing all().
        waitFor("VIP list") { shown().isNotEmpty() && shown().all { it.vip } }
    }

    @Test
    fun aRowTapPlaysThatChannel() {
        main.binding.btnChannels.performClick()
        // A non-VIP channel other than the current one.
        val target = shown().first { it.cid != main.currentChannel!!.cid && !it.vip }
        rowOf(target.cid).performClick()
        // The tap switches channel at once and closes the side panel; the playlist request
        // follows.
        assertEquals(target.cid, main.currentChannel!!.cid)
        assertFalse(main.sidePanelVisible)
        assertTrue(stub.awaitRequest("play.m3u8?cid=${target.cid}", 5000))
    }

    @Test
    fun channelKeysAndTypedDigitsSwitchChannels() {
        val list = shown()
        val first = main.currentChannel!!
        key(KeyEvent.KEYCODE_CHANNEL_UP)
        // Channel up moves one place down the shown list and wraps by modulo, so from the last
        // index it goes to 0.
        assertEquals(list[(list.indexOfFirst { it.cid == first.cid } + 1) % list.size].cid, main.currentChannel!!.cid)
        key(KeyEvent.KEYCODE_CHANNEL_DOWN)
        assertEquals(first.cid, main.currentChannel!!.cid)
        // The chNum is unique in the list, so the typed number can only mean this channel, and the
        // channel is non-VIP so it plays.
        val other = list.last { c -> !c.vip && c.cid != first.cid && list.count { it.chNum == c.chNum } == 1 }
        // trim().toInt() drops spaces and leading zeros, so " 012" becomes 12; each digit maps to
        // KEYCODE_0 plus its value, since the digit keycodes are consecutive.
        other.chNum.trim().toInt().toString().forEach { key(KeyEvent.KEYCODE_0 + (it - '0')) }
        // The number hint shows while digits are being collected; the switch itself comes after a
        // delay.
        assertEquals(View.VISIBLE, main.binding.channelHint.visibility)
        waitFor("digit switch") { main.currentChannel!!.cid == other.cid }
        key(KeyEvent.KEYCODE_9)
        key(KeyEvent.KEYCODE_9)
        // 99 matches no channel: a toast names it, the channel stays, and the hint is hidden.
        waitFor("unknown number") { ShadowToast.getTextOfLatestToast() == "Không có kênh số 99" }
        assertEquals(other.cid, main.currentChannel!!.cid)
        assertEquals(View.GONE, main.binding.channelHint.visibility)
    }

    @Test
    fun controlsActAndPersist() {
        val stored = main.getSharedPreferences("jptv_tv_prefs", 0)
        waitFor("playing") { main.playerController.isPlaying() }
        // The default focus view toggles pause and shows a toast on pausing.
        main.binding.defaultFocusView.performClick()
        assertFalse(main.playerController.isPlaying())
        assertEquals("Đã tạm dừng", ShadowToast.getTextOfLatestToast())
        main.binding.defaultFocusView.performClick()
        assertTrue(main.playerController.isPlaying())

        main.binding.btnResize.performClick()
        // The resize button alternates between ZOOM and FIT and swaps the icon.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, main.binding.playerView.resizeMode)
        assertEquals(R.drawable.ic_fill, shadowOf(main.binding.resizeIcon.drawable).createdFromResId)
        main.binding.btnResize.performClick()
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, main.binding.playerView.resizeMode)

        main.binding.btnLock.performClick()
        assertTrue(main.screenLocked)
        assertEquals(View.VISIBLE, main.binding.lockBadge.visibility)
        // While locked, DPAD_LEFT does not open the side panel.
        key(KeyEvent.KEYCODE_DPAD_LEFT)
        assertFalse(main.sidePanelVisible)
        val locked = main.currentChannel!!.cid
        // The badge is hidden first to show that the blocked keys below bring it back.
        main.hideBadge()
        // Menu, channel up and a digit are all swallowed: no controls, no hint and no switch.
        for (code in listOf(KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_2)) key(code)
        assertFalse(main.playerControlsVisible)
        assertEquals(View.GONE, main.binding.channelHint.visibility)
        assertEquals(View.VISIBLE, main.binding.lockBadge.visibility)
        // Two seconds let any pending digit switch fire; the channel must still be the locked one.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertEquals(locked, main.currentChannel!!.cid)
        // Tapping the badge unlocks, and channel up then works again.
        main.binding.lockBadge.performClick()
        assertFalse(main.screenLocked)
        assertEquals(View.GONE, main.binding.lockBadge.visibility)
        key(KeyEvent.KEYCODE_CHANNEL_UP)
        assertNotEquals(locked, main.currentChannel!!.cid)

        val cid = main.currentChannel!!.cid
        // Marking a favourite moves the channel to the head of the shown list, relabels the
        // button, marks its row and adds the cid to the stored favourites.
        main.binding.favoriteButton.performClick()
        waitFor("favourite first") { shown().first().cid == cid }
        assertEquals("★ Yêu thích", main.binding.favoriteButton.text.toString())
        main.binding.btnChannels.performClick()
        assertEquals(View.VISIBLE, rowOf(cid).findViewById<View>(R.id.selectedMark)!!.visibility)
        assertTrue(stored.getString("jp_tv_fav_cids", "")!!.contains(cid))

        // The mode starts unset or vi, and each button press moves it on, vi then bilingual then
        // off; each change is stored at once and shown in the info text.
        assertEquals("vi", stored.getString("jp_tv_sub_mode", "vi"))
        main.binding.btnSubtitle.performClick()
        assertEquals("bilingual", stored.getString("jp_tv_sub_mode", null))
        main.binding.btnSubtitle.performClick()
        assertEquals("off", stored.getString("jp_tv_sub_mode", null))
        assertTrue(main.binding.infoDetails.text.contains("Phụ đề: Tắt"))
    }

    @Test
    fun theProgrammePanelShowsTheGuideAndTheLanguageSwitchRerendersTitles() {
        main.binding.btnChannelPanel.performClick()
        assertTrue(main.rightPanelVisible)
        assertEquals(main.currentChannel!!.name, main.binding.epgTitle.text.toString())
        val epg = main.binding.epgList
        // Rows must be both in the adapter and laid out before titles() can read them.
        waitFor("guide rows") { epg.adapter!!.itemCount > 0 && epg.childCount > 0 }
        // Titles of the rows laid out now, not of the whole adapter.
        fun titles() = (0 until epg.childCount).map { epg.getChildAt(it).findViewById<TextView>(R.id.title)!!.text.toString() }
        val vietnamese = titles()
        main.binding.btnLangJa.performClick()
        // The language button re-renders the titles and stores the choice.
        waitFor("Japanese titles") { titles() != vietnamese }
        assertEquals("ja", main.getSharedPreferences("jptv_tv_prefs", 0).getString("jp_tv_epg_lang", null))

        // Another channel whose guide comes back empty shows the no-EPG line, not the rows above.
        main.hideAllPanels()
        key(KeyEvent.KEYCODE_CHANNEL_UP)
        val next = main.currentChannel!!.cid
        // Waits until the next channel's schedule is cached, so the empty reply set below applies
        // to the fetch made when the panel opens.
        waitFor("cached schedule") { main.epgCache[next].orEmpty().isNotEmpty() }
        // Sets a single empty items reply for this channel's guide request.
        stub.reply("?cid=$next&tr=1", 200, "application/json", "{\"items\":[]}", 1)
        main.binding.btnChannelPanel.performClick()
        waitFor("no-EPG line") { main.binding.epgStatus.visibility == View.VISIBLE }
        assertEquals(main.getString(R.string.label_no_epg), main.binding.epgStatus.text.toString())
        // The no-EPG line replaces the list even though a cached schedule existed.
        assertEquals(View.GONE, main.binding.epgList.visibility)
    }

    @Test
    fun aLongUpwardDragOnTheLeftStopsBrightnessAtFull() {
        val layer = main.binding.touchLayer
        // Touches at a quarter of the width, on the left side.
        fun touch(action: Int, y: Float) = layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, layer.width * 0.25f, y, 0))
        touch(MotionEvent.ACTION_DOWN, layer.height * 0.8f)
        // Moving to twice the height above the top asks for far more than full brightness, and the
        // value stops at exactly 1.0.
        touch(MotionEvent.ACTION_MOVE, layer.height * -2f)
        assertEquals(1f, main.window.attributes.screenBrightness, 0f)
    }

    @Test
    fun theSettingsDialogShowsVipServerAndVersionAndTheServerButtonMovesHost() {
        // serverLabel is filled in asynchronously at start-up.
        waitFor("server label") { main.serverLabel.isNotEmpty() }
        main.binding.btnSettings.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Chưa đăng nhập", dialog.findViewById<TextView>(R.id.tvVipStatus)!!.text.toString())
        assertEquals(main.serverLabel, dialog.findViewById<TextView>(R.id.tvServer)!!.text.toString())
        assertEquals("Phiên bản v1.1.7", dialog.findViewById<TextView>(R.id.tvVersion)!!.text.toString())
        // The index and label are read before the click so they can be compared afterwards.
        val before = CdnHostSelector.hostIndex.get()
        val label = main.serverLabel
        // The server button closes the dialog, advances hostIndex by exactly one, changes the
        // label and shows a toast naming the new one.
        dialog.findViewById<View>(R.id.btnServer)!!.performClick()
        assertFalse(dialog.isShowing)
        assertEquals(before + 1, CdnHostSelector.hostIndex.get())
        assertNotEquals(label, main.serverLabel)
        assertEquals("Đang chuyển máy chủ " + main.serverLabel, ShadowToast.getTextOfLatestToast())
    }
}
