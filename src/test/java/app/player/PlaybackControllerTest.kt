/*
 * Drives PlaybackController through MainActivity's real player against the shared StubServer, then
 * checks what reached the server and what the controller recorded. It covers stream URL queries,
 * user pause, reconnect back-off, the 403 and 5xx recovery paths, the bandwidth-driven signal
 * level, caption fetching, the stall watchdog and the heartbeat. Before each test, the global
 * CdnHostSelector state and the stub's faults are reset, a fresh activity is set up and waited on
 * until it plays its start-up channel, and the request log is cleared so each test sees only its
 * own requests. Tests poll with waitFor, which moves the main looper and real time forward
 * together so both network replies and main-thread delays progress. After each test the activity
 * is destroyed, so its player stops.
 */
package app.player

import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.media3.common.C
import androidx.media3.common.Timeline
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import app.channels.ChannelItem
import app.channels.Strength
import app.channels.SubtitleMode
import app.session.CdnHostSelector
import com.calretec.jptv.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stub.StubServer
import java.util.concurrent.TimeUnit

/** PlaybackController and its listeners and jobs, with MainActivity's real ExoPlayer against the stub. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class PlaybackControllerTest {
    /**
     * The same shared instance serves every test, so startUp clears its faults and its request log
     * first.
     */
    private val stub = StubServer.shared()
    private lateinit var activity: ActivityController<MainActivity>
    private lateinit var main: MainActivity
    private lateinit var c: PlaybackController

    /**
     * Advances the paused main looper's clock by ms and runs the main-thread work that falls due
     * in that span; this is how tests make retry delays elapse to the exact millisecond.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    /**
     * Each round moves the looper 50 ms but sleeps only 10 ms of real time so network threads can
     * deliver, so looper time runs ahead of the wall clock. The timeout is measured on the wall
     * clock and fails with the what label.
     */
    private fun waitFor(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            idle(50)
            Thread.sleep(10)
        }
    }

    /** The playlist requests the stub saw for a channel. */
    private fun playlists(cid: String) = stub.seen(stub.string(12) + "?cid=$cid&")

    /**
     * Reads the status line where the reconnect path posts its messages.
     */
    private fun status() = main.binding.statusMessageText.text.toString()

    /** Another free channel, whose first host is one a failure can block (the stub's index 2 never is). */
    private fun other(): ChannelItem = main.channels.first {
        // The !! relies on startUp having waited for a current channel; first throws if no channel
        // passes all four checks.
        !it.vip && !it.hidden && it.cid != c.channel!!.cid && Uri.parse(CdnHostSelector.selectHost(it.cid)).host != stub.string(2)
    }

    @Before
    fun startUp() {
        // CdnHostSelector's index and block map are global, so leftovers from an earlier test
        // would change the host and the cf_alt and cf_skip query parts expected here.
        CdnHostSelector.hostIndex.set(0)
        CdnHostSelector.blockedHosts.clear()
        stub.clearFaults()
        // setup() takes the activity through create, start and resume, which starts playback of a
        // start-up channel.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = activity.get()
        c = main.playerController
        waitFor("start-up playing") { c.channel != null && c.isPlaying() }
        // Drops the start-up traffic so playlist and caption counts in each test cover only that
        // test's requests.
        stub.clearRequests()
    }

    @After
    fun releasePlayer() {
        activity.pause().stop().destroy() // onDestroy releases the player, so no stream outlives its test
    }

    @Test
    fun playChannelBuildsTheStreamUrlAndThePlayerRequestsIt() {
        val ch = other()
        val vid = main.prefs.getOrCreateVid()
        val st = main.prefs.getAuthToken(vid)
        assertTrue(st.isNotBlank())
        c.playChannel(ch, true)
        waitFor("playlist") { playlists(ch.cid).isNotEmpty() }
        var seen = playlists(ch.cid)[0]
        assertEquals(Uri.parse(CdnHostSelector.selectHost(ch.cid)).host, seen.host)
        // With host index 0 and no blocked hosts, the query holds only cid, vid, the URL-encoded
        // token and fmt, in that order, with no hevc, cf_alt or cf_skip.
        assertEquals("cid=${ch.cid}&vid=$vid&st=${Uri.encode(st)}&fmt=hls", seen.query)
        waitFor("playing ${ch.cid}") { c.isPlaying() }

        // After a host switch: cf_alt, the still-blocked hosts in cf_skip (expired ones pruned), hevc when decodable
        CdnHostSelector.hostIndex.set(2)
        CdnHostSelector.blockHost("https://edge-2.jptv.example/live", 60_000)
        CdnHostSelector.blockHost("https://media-edge-3.jptv.example/live", 60_000)
        // Writes an already-expired entry straight into the map; building the next URL prunes it,
        // so it is absent from cf_skip and from blockedHosts afterwards.
        CdnHostSelector.blockedHosts["edge-1.jptv.example"] = System.currentTimeMillis() - 1
        // Puts hevc=1 right after st in the next query.
        c.isHevcSupported = true
        stub.clearRequests()
        c.playChannel(ch, true)
        // Selecting by cf_alt skips requests left over from the old stream, whose queries lack it.
        waitFor("playlist after switch") { playlists(ch.cid).any { "cf_alt" in it.query } }
        seen = playlists(ch.cid).first { "cf_alt" in it.query }
        assertEquals(Uri.parse(CdnHostSelector.selectHost(ch.cid)).host, seen.host)
        assertTrue(seen.query, seen.query.startsWith("cid=${ch.cid}&vid=$vid&st=${Uri.encode(st)}&hevc=1&cf_alt=2&cf_skip="))
        // cf_skip is a URL-encoded, comma-joined list of blocked host names that ends before
        // &fmt=hls; comparing as a set ignores its order.
        val skip = Uri.decode(seen.query.substringAfter("cf_skip=").substringBefore("&fmt=hls")).split(",").toSet()
        // Blocks given as full URLs with paths are kept under their host names only.
        assertEquals(setOf("edge-2.jptv.example", "media-edge-3.jptv.example"), skip)
        assertFalse(CdnHostSelector.blockedHosts.containsKey("edge-1.jptv.example"))

        // Without a stored token, SyncTitleJob fetches the channel list for one, then the stream starts with it
        main.prefs.prefs.edit().remove("jp_tv_auth_token").remove("jp_tv_auth_vid").commit()
        // fallbackToH264 drops hevc=1 even though isHevcSupported is still true, which lets the
        // wait below tell the new stream's requests from the old one's.
        c.fallbackToH264 = true
        stub.clearRequests()
        c.playChannel(ch, false)
        waitFor("playlist with a fresh token") { playlists(ch.cid).any { "hevc" !in it.query } } // the old stream's refreshes have hevc=1
        // The missing token forced this extra request before the playlist; the new token is then
        // stored under the same vid.
        assertTrue(stub.seen(stub.string(11)).isNotEmpty())
        val fresh = main.prefs.getAuthToken(vid)
        assertTrue(fresh.isNotBlank())
        // hostIndex is still 2, so cf_alt=2 stays; startsWith leaves any cf_skip part after it
        // unchecked.
        assertTrue(playlists(ch.cid).first { "hevc" !in it.query }.query.startsWith("cid=${ch.cid}&vid=$vid&st=${Uri.encode(fresh)}&cf_alt=2&"))
    }

    @Test
    fun userPauseWinsAndResumingAStoppedPlayerRestartsTheChannel() {
        val p = c.player
        // userPaused overrides the player: the player reports playing, yet isPlaying() is false.
        c.userPaused = true
        assertTrue(p.isPlaying)
        assertFalse(c.isPlaying())
        c.userPaused = false
        // Toggling a playing stream pauses it and returns false, setting userPaused and clearing
        // playWhenReady.
        assertFalse(c.togglePlayPause())
        assertTrue(c.userPaused)
        assertFalse(p.playWhenReady)

        // After stop() the player is idle, so the toggle takes the restart path: it returns true,
        // clears userPaused, resets retryCount from the 2 set here and requests a fresh playlist.
        p.stop()
        c.retryCount = 2
        stub.clearRequests()
        assertTrue(c.togglePlayPause())
        assertFalse(c.userPaused)
        assertEquals(0, c.retryCount)
        waitFor("restart") { playlists(c.channel!!.cid).isNotEmpty() && c.isPlaying() }
    }

    @Test
    fun scheduleReconnectWaitsLongerEachAttemptWithoutStacking() {
        c.userPaused = true // RetryJob then skips the replay
        c.player.stop() // no player events from the live stream meanwhile
        c.lastHttpStatus = 404 // a status no RetryJob branch takes: straight to the delay
        // retryCount keeps growing across iterations, so each call uses the next delay: 900, 2000
        // and 3500 ms, then 5500 for both the fourth and fifth attempts, which shows the cap.
        for ((i, delayMs) in longArrayOf(900, 2000, 3500, 5500, 5500).withIndex()) {
            PlaybackController.scheduleReconnect(c, "Thử lại $i")
            val job = c.retryJob
            // A second call while the first job is pending does not replace the job, does not bump
            // the count and does not change the status text.
            PlaybackController.scheduleReconnect(c, "stacked")
            assertSame(job, c.retryJob)
            assertEquals(i + 1, c.retryCount)
            assertEquals("Thử lại $i", status())
            // One millisecond short of the delay the job still waits, and the next millisecond
            // lets it finish, so the delay is exact.
            idle(delayMs - 1)
            assertTrue(job.isActive)
            idle(1)
            assertFalse(job.isActive)
        }
    }

    @Test
    fun a403RefreshesTheStreamTokenBeforeTheReplay() {
        val ch = other()
        // The playlist for this channel is set to answer 403 twice, so index 2 in the log is the
        // request made after the reconnect.
        stub.fail(stub.string(12) + "?cid=${ch.cid}&", 403, 2)
        c.playChannel(ch, true)
        waitFor("403 reconnect") { c.lastHttpStatus == 403 && c.retryJob?.isActive == true }
        // The 403 branch shows the session-refresh message while the retry job waits.
        assertEquals("Đang làm mới phiên phát...", status())
        waitFor("replay") { playlists(ch.cid).size >= 3 && c.isPlaying() }
        // The reconnect moved hostIndex from 0 to 1, which is why the replay carries cf_alt=1.
        assertEquals(1, CdnHostSelector.hostIndex.get())
        // The token refresh makes the same kind of request as the tokenless case in the first
        // test.
        assertTrue(stub.seen(stub.string(11)).isNotEmpty())
        assertTrue(playlists(ch.cid)[2].query.contains("&cf_alt=1"))
    }

    @Test
    fun a5xxBlocksTheFailingHostAndTheReplayGoesElsewhere() {
        val ch = other()
        // Read before the failure, because once the host is blocked selectHost returns another
        // one.
        val host = Uri.parse(CdnHostSelector.selectHost(ch.cid)).host!!
        stub.fail(stub.string(12) + "?cid=${ch.cid}&", 503, 2)
        c.playChannel(ch, true)
        waitFor("503 reconnect") { c.lastHttpStatus == 503 && c.retryJob?.isActive == true }
        assertEquals("Máy chủ đang bận, tự đổi nút khác", status())
        waitFor("replay") { playlists(ch.cid).size >= 3 && c.isPlaying() }
        val replay = playlists(ch.cid)[2]
        assertEquals(1, CdnHostSelector.hostIndex.get())
        // The 503 blocked the first host, so the replay goes to a different host and names the
        // blocked one in cf_skip.
        assertNotEquals(host, replay.host)
        assertTrue(replay.query, replay.query.contains("&cf_alt=1&cf_skip=$host"))
    }

    @Test
    fun bandwidthSamplesSetTheChannelSignal() {
        val ch = c.channel!!
        // An EventTime over an empty timeline; sample() calls the listener directly, so no real
        // load is involved.
        val time = AnalyticsListener.EventTime(0, Timeline.EMPTY, 0, null, 0, Timeline.EMPTY, 0, null, 0, 0)
        fun sample(bytes: Long, ms: Long, type: Int = C.DATA_TYPE_MEDIA): Strength? {
            // Only loadDurationMs (ms) and bytesLoaded (bytes) vary; for example, 1,000,000 bytes
            // over 2000 ms is 8,000,000 bits in 2 s, or 4 Mbps.
            val info = LoadEventInfo(0, DataSpec(Uri.EMPTY), Uri.EMPTY, emptyMap(), 0, ms, bytes)
            c.bandwidthListener.onLoadCompleted(time, info, MediaLoadData(type))
            return ch.liveSignal?.level
        }
        // Starting at 0.0, the first counted sample is taken whole, so the rating becomes 4.0 and
        // not the blended 1.4.
        c.channelRating = 0.0
        assertEquals(Strength.STRONG, sample(1_000_000, 2000)) // 4 Mbps
        assertEquals(Strength.STRONG, sample(4096, 100)) // too small to count
        assertEquals(Strength.STRONG, sample(10_000, 1000, C.DATA_TYPE_MANIFEST))
        assertEquals(4.0, c.channelRating, 1e-9)
        // The figures fit rating = 0.65 × old + 0.35 × sample: 0.65 × 4 + 0.35 × 0.5 = 2.775.
        // After that, 12,500 bytes a second (0.1 Mbps) gives 1.84, 1.23 and 0.835, so MEDIUM ends
        // somewhere between 1.23 and 0.835 and STRONG starts above 2.775.
        assertEquals(Strength.MEDIUM, sample(62_500, 1000)) // 0.5 Mbps: 2.775
        repeat(2) { assertEquals(Strength.MEDIUM, sample(12_500, 1000)) } // 1.84, 1.23
        assertEquals(Strength.WEAK, sample(12_500, 1000)) // 0.835
        // The rating is copied to the activity's signalMbps and the channel's lastMeasuredMbps,
        // and the channel's entry in main.channels holds the same liveSignal object.
        assertEquals(c.channelRating, main.signalMbps, 1e-9)
        assertEquals(ch.lastMeasuredMbps, c.channelRating, 1e-9)
        assertSame(ch.liveSignal, main.channels.first { it.cid == ch.cid }.liveSignal)
    }

    @Test
    fun captionsShowInVietnameseAndBilingualAndNothingWhenOff() {
        val ja = main.binding.subtitleJa
        val vi = main.binding.subtitleVi
        val ch = other() // captions not fetched yet
        // VI mode shows only the Vietnamese line; the Japanese one stays GONE.
        main.subtitleManager.subtitleMode = SubtitleMode.VI
        c.playChannel(ch, true)
        waitFor("Vietnamese line") { vi.visibility == View.VISIBLE && vi.text.isNotEmpty() }
        assertTrue(stub.seen(stub.string(28)).isNotEmpty())
        assertEquals(View.GONE, ja.visibility)

        main.subtitleManager.subtitleMode = SubtitleMode.BILINGUAL
        // Replaying the same channel in BILINGUAL mode shows both lines, and the Japanese one
        // contains at least one kana or kanji character.
        c.playChannel(ch, true)
        waitFor("both lines") { ja.visibility == View.VISIBLE && vi.visibility == View.VISIBLE }
        assertTrue(ja.text.any { it in '\u3040'..'\u9FAF' })

        main.subtitleManager.subtitleMode = SubtitleMode.OFF
        stub.clearRequests()
        c.playChannel(other(), true)
        waitFor("playing with captions off") { c.isPlaying() }
        // A second of looper time, long enough for a caption fetch or a caption line to appear if
        // either were going to.
        idle(1000)
        assertEquals(View.GONE, ja.visibility)
        assertEquals(View.GONE, vi.visibility)
        // With captions OFF, no caption request is made at all.
        assertTrue(stub.seen(stub.string(28)).isEmpty())
    }

    @Test
    fun aCaption429HoldsFetchesBackThenRetriesAndA403IsNotRetried() {
        val sm = main.subtitleManager
        fun captions() = stub.seen(stub.string(28))
        stub.fail(stub.string(28), 429, 1) // Retry-After: 5
        stub.clearRequests()
        c.playChannel(other(), true)
        // The back-off keeps a job in pendingJobs keyed by the caption token, and single() shows
        // exactly one is waiting.
        waitFor("429 back-off") { sm.pendingJobs.values.any { it.isActive } }
        val tok = sm.pendingJobs.keys.single()
        assertEquals("error", sm.loadStates[tok])
        // nextFetchAtMs is a wall-clock deadline within the 5 s given by Retry-After.
        assertTrue(sm.nextFetchAtMs - System.currentTimeMillis() in 1..5000)
        Thread.sleep(sm.nextFetchAtMs - System.currentTimeMillis() + 10) // fetches wait for the wall clock too
        waitFor("retry after the back-off") { sm.loadStates[tok] == "ok" }
        // Two requests for this token: the refused one and the retry.
        assertEquals(2, captions().count { it.query.contains("s=$tok&") })
        assertTrue(sm.cueLists[tok]!!.isNotEmpty())

        stub.fail(stub.string(28), 403, 1)
        stub.clearRequests()
        c.playChannel(other(), true)
        waitFor("403") { captions().isNotEmpty() && sm.loadStates.containsValue("error") }
        // Only this token is in error; the first one is now ok.
        val bad = sm.loadStates.filterValues { it == "error" }.keys.single()
        // Three seconds of looper time bring no second request and no pending job, so a 403 is not
        // retried.
        idle(3000)
        assertEquals(1, captions().count { it.query.contains("s=$bad&") })
        assertFalse(sm.pendingJobs.containsKey(bad))
    }

    @Test
    fun aCaptionWhoseTranslationStillHoldsKanaOrKanjiIsDropped() {
        val sm = main.subtitleManager
        // A snapshot of the known tokens, so the one added by this playChannel can be told apart.
        val before = sm.loadStates.keys.toSet()
        // The second cue's Vietnamese text still holds kanji, so only the first cue survives.
        val cues = """[{"start":0.2,"end":2,"ja":"東京","vi":"Xin chào"},{"start":2.1,"end":4,"ja":"駅","vi":"Ga 東京"}]"""
        stub.reply(stub.string(28), 200, "application/json", """{"ok":true,"reason":"ok","cues":$cues}""", -1)
        c.playChannel(other(), true)
        waitFor("captions") { sm.loadStates.any { it.key !in before && it.value == "ok" } }
        val tok = sm.loadStates.keys.first { it !in before && sm.loadStates[it] == "ok" }
        assertEquals(listOf("Xin chào"), sm.cueLists[tok]!!.map { it.textVi })
    }

    @Test
    fun theWatchdogAsksForAReconnectWhenTheStreamStalls() {
        // A live playlist that never lists a segment: the player stays buffering
        val ch = other()
        stub.reply(stub.string(12) + "?cid=${ch.cid}&", 200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:1\n", -1)
        c.playChannel(ch, true)
        // playbackState 2 is Player.STATE_BUFFERING.
        waitFor("buffering") { c.player.playbackState == 2 && playlists(c.channel!!.cid).isNotEmpty() }
        // Fifteen seconds of looper time pass without a reconnect; it comes only later, within the
        // next 20 s of waiting.
        idle(15_000)
        assertEquals(0, c.retryCount)
        waitFor("stall reconnect", 20_000) { c.retryCount == 1 }
        assertEquals("Kết nối chậm, đang chuyển nút mạng", status())
        // The stall reconnect counts as a retry and leaves a retry job pending.
        assertTrue(c.retryJob!!.isActive)
    }

    @Test
    fun theHeartbeatReportsTheChannelOnceItHasPlayedAFewSeconds() {
        val ch = c.channel!!
        val vid = main.prefs.getOrCreateVid()
        // Polls the stub's reports for a start event from this device's vid; it must carry the
        // playing channel's cid and name.
        waitFor("start report") { stub.reports().any { it["ev"] == "start" && it["vid"] == vid } }
        val report = stub.reports().first { it["ev"] == "start" && it["vid"] == vid }
        assertEquals(ch.cid, report["cid"])
        assertEquals(ch.name, report["name"])
    }
}
