/*
 * The data layer against the API stub server (stubs/server) on a free port: the channel list
 * through ResolveSourceChain and fetchChannels, the schedule, one channel's programmes with the
 * external translation applied, the CID title map, VIP status and the update manifest gate.
 */
package app.channels

import app.session.CdnHostSelector
import com.calretec.jptv.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stub.StubServer

/**
 * All tests share one stub server and CdnHostSelector's process-wide state, so every test starts
 * from the same host order with no host blocked.
 */
@RunWith(RobolectricTestRunner::class)
class ChannelDataTest {

    /**
     * One server instance serves every test. Faults, recorded requests and clock skew set by one
     * test stay in place until reset clears them.
     */
    private val stub = StubServer.shared()
    private lateinit var prefs: TvPrefs

    /**
     * Runs both before and after each test. Restoring hostIndex to 0 with nothing blocked is what
     * lets a test predict which host the fetch tries first by calling selectHosts(0, "hdgd01").
     */
    @Before
    @After
    fun reset() {
        stub.clearFaults()
        stub.clearRequests()
        stub.clockSkewMs = 0
        CdnHostSelector.hostOrigins = null
        CdnHostSelector.preferredHost = ""
        CdnHostSelector.blockedHosts.clear()
        CdnHostSelector.hostIndex.set(0)
    }

    @Before
    fun setUp() {
        // The activity is only built, never created, so TvPrefs uses it just as a Context.
        prefs = TvPrefs(Robolectric.buildActivity(MainActivity::class.java).get())
    }

    /**
     * Wraps the call in runBlocking so a test gets the result directly, with the stored viewer id,
     * "hdgd01" as the cid and an empty VIP token. The result is null when no host answers, as the
     * 401 test shows.
     */
    private fun fetch(cid: String = "hdgd01") = runBlocking {
        ChannelRepository.fetchChannelsAsync(prefs.getOrCreateVid(), cid, vipToken = "", prefs = prefs)
    }

    private fun hostOf(origin: String) = origin.removePrefix("https://")

    /**
     * The blockedHosts value is cast to an epoch-ms Long; minus the current time it gives the
     * block still left. For example, a value 175 000 ms ahead yields about 175 000.
     */
    private fun blockedForMs(origin: String) = (CdnHostSelector.blockedHosts[hostOf(origin)] as Long) - System.currentTimeMillis()

    @Test
    fun channelListFillsMissingFieldsFromTheCatalogue() {
        val result = fetch()!!
        assertEquals(prefs.getOrCreateVid(), result.viewerId)
        assertTrue(result.streamAuthToken.isNotBlank())
        val byCid = result.channels.associateBy { it.cid }
        // hdgd01 comes with its cid only: name, logo, number and category come from the catalogue.
        val nhk = byCid.getValue("hdgd01")
        assertEquals(listOf("NHK General", "/logos/hdgd01.png", "01", "Tokyo"), listOf(nhk.name, nhk.logo, nhk.chNum, nhk.category))
        assertTrue(nhk.hidden)
        // The catalogue's name wins over the server's; a cid the catalogue lacks keeps the server's
        // name, numbers by position and falls into Tokyo.
        assertEquals("NHK Educational", byCid.getValue("hdgd02").name)
        val local = byCid.getValue("loc01")
        assertEquals(listOf("Local Channel", "13", "Tokyo"), listOf(local.name, local.chNum, local.category))
        assertTrue(byCid.getValue("vip01").vip)
        // The pass went along in header 24 and the first host chosen answered.
        val first = CdnHostSelector.selectHosts(0, "hdgd01")[0]
        val asked = stub.seen(hostOf(first) + "/api/channels")
        assertEquals(1, asked.size)
        assertTrue(asked[0].header("X-Jptv-Pass")!!.isNotBlank())
    }

    @Test
    fun rateLimitedHostIsBlockedAndTheNextOneAnswers() {
        // Only the first host fails, and only for one request, with 429. The fetch still succeeds
        // through the second host.
        val (first, second) = CdnHostSelector.selectHosts(0, "hdgd01")
        stub.fail(hostOf(first) + "/api/channels", 429, 1)
        assertNotNull(fetch())
        // A 429 blocks the host for roughly three minutes. The range leaves room for the time
        // spent between blocking and checking.
        assertTrue(blockedForMs(first) in 170_000L..180_000L)
        assertEquals(1, stub.seen(hostOf(second) + "/api/channels").size)
        // The blocked host is left out of the next choice.
        assertFalse(CdnHostSelector.selectHosts(0, "hdgd01").contains(first))
    }

    @Test
    fun emptyListCountsAsFailure() {
        val first = CdnHostSelector.selectHosts(0, "hdgd01")[0]
        // The first host answers once with an empty JSON array. That is treated as a failure and
        // blocks the host for a shorter window, 80 to 90 s, than a 429 does.
        stub.reply(hostOf(first) + "/api/channels", 200, "application/json", "[]", 1)
        assertNotNull(fetch())
        assertTrue(blockedForMs(first) in 80_000L..90_000L)
    }

    @Test
    fun refusedPassDoesNotBlockAndEveryHostFailingGivesNull() {
        // With count -1, the fault held for every request: all four attempts were refused and the
        // fetch gave null. A 401 adds nothing to blockedHosts.
        stub.fail("/api/channels", 401, -1)
        assertNull(fetch())
        assertTrue(CdnHostSelector.blockedHosts.isEmpty())
        assertEquals(4, stub.seen("/api/channels").size)
    }

    @Test
    fun scheduleCarriesTheServerClockOffset() {
        // The stub's clock runs 60 s ahead. The lower bound of the range allows for the request's
        // own latency.
        stub.clockSkewMs = 60_000
        val schedule = runBlocking { ChannelRepository.fetchServerSchedule() }!!
        assertTrue(schedule.clockOffsetMs in 55_000L..60_500L)
        val programs = schedule.channels.getValue("hdgd01")
        // Each programme spans a positive interval, and schedule titles arrive with an empty
        // titleVi.
        assertTrue(programs.isNotEmpty() && programs.all { it.endMs > it.startMs && it.titleVi.isEmpty() })
        // Within three seconds the clocks count as equal.
        stub.clockSkewMs = 2_000
        assertEquals(0L, runBlocking { ChannelRepository.fetchServerSchedule() }!!.clockOffsetMs)
    }

    @Test
    fun programListGetsTranslations() {
        val programs = runBlocking { ChannelRepository.fetchProgramList("hdgd01") }
        assertTrue(programs.isNotEmpty())
        // Titles the server had not translated went through the translation endpoint.
        assertFalse(stub.seen("translate.googleapis.com/translate_a/single").isEmpty())
        // A programme counts as untranslated when its Vietnamese title equals the raw one and the
        // raw one still matches japaneseTextPattern. None may be left.
        val untranslated = programs.filter { it.titleVi == it.titleRaw && ChannelRepository.japaneseTextPattern.containsMatchIn(it.titleRaw) }
        assertEquals(emptyList<EpgProgram>(), untranslated)
        val news = programs.first { it.titleRaw == "朝のニュース" }
        assertNotEquals(news.titleRaw, news.titleRm)
        // The first programmes' descriptions were translated too.
        assertTrue(programs.take(4).all { it.descVi.isNotBlank() && it.descVi != it.descRaw })
    }

    @Test
    fun cidMapTranslatesTitlesTheServerLeftOpen() {
        // The blank entry is dropped and the leading space trimmed. The request shows the cids
        // comma-joined and URL-encoded as "%2C", with tr=1.
        val map = runBlocking { ChannelRepository.fetchCidMap(listOf(" hdgd01", "bs15", "")) }
        assertTrue(map.isNotEmpty())
        assertEquals(1, stub.seen("/api/epg?cids=hdgd01%2Cbs15&tr=1").size)
        for ((title, tr) in map) assertNotEquals(title, tr.vi)
    }

    @Test
    fun vipStatusIsRefusedWithoutASession() {
        // A cookie without a session is refused with NOT_LOGGED_IN and no session. A did cookie is
        // still read from the response.
        val refused = runBlocking { ChannelRepository.fetchVipStatus("jptv_vip=unknown", "v_abcdef1234") }
        assertFalse(refused.ok)
        assertNull(refused.session)
        assertEquals("NOT_LOGGED_IN", refused.code)
        assertTrue(refused.didCookie.isNotBlank())
        // A blank cookie is refused as NO_COOKIE without any request; only one status request is
        // seen across both calls.
        val noCookie = runBlocking { ChannelRepository.fetchVipStatus(" ", "v_abcdef1234") }
        assertEquals("NO_COOKIE", noCookie.code)
        assertEquals(1, stub.seen("/api/vip/status").size)
    }

    @Test
    fun updateManifestPassesOnlyWithHttpsAnAllowedHostAndAFullHash() {
        // Against the unchanged stub release, the manifest passes with versionCode 10 and the hash
        // of the stub's APK.
        val release = UpdateChecker.checkIfUpdateAvailable()!!
        assertEquals(10, release.versionCode)
        assertEquals(stub.apkSha256(), release.sha256)
        // stub.release lives on the shared server, so the finally block puts back the host, scheme
        // and hash override even when an assertion fails.
        try {
            // Three ways to fail: a host that is not allowed, an http link on an allowed host, and
            // a hash one character short. Each makes the check return null.
            stub.release.apkHost = "downloads.example.net"
            assertNull(UpdateChecker.checkIfUpdateAvailable())
            stub.release.apkHost = "downloads-alt.example"
            stub.release.apkScheme = "http"
            assertNull(UpdateChecker.checkIfUpdateAvailable())
            stub.release.apkScheme = "https"
            stub.release.sha256Override = release.sha256.dropLast(1)
            assertNull(UpdateChecker.checkIfUpdateAvailable())
        } finally {
            stub.release.apkHost = "downloads.example"
            stub.release.apkScheme = "https"
            stub.release.sha256Override = null
        }
    }
}
