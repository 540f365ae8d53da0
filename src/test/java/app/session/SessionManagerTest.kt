/*
 * SessionManager against the API stub server: the proof-of-work pass is fetched once, stored in
 * prefs for its base URL and reused; a forced refresh or another base URL fetches a new one.
 */
package app.session

import app.channels.ChannelRepository
import app.channels.TvPrefs
import com.calretec.jptv.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stub.StubServer

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {

    private val stub = StubServer.shared().apply { clearFaults(); clearRequests() }
    private val prefs = TvPrefs(Robolectric.buildActivity(MainActivity::class.java).get())
    private val edge1 = "https://edge-1.jptv.example"

    private fun restore(base: String, force: Boolean = false) = runBlocking { SessionManager.restoreSession(base, prefs, forceRePow = force) }

    @Test
    fun passIsFetchedOnceThenReusedFromPrefs() {
        val first = restore(edge1)!!
        assertEquals(edge1, first.baseUrl)
        assertTrue(SessionManager.isInitialized)
        assertEquals(first.passToken, prefs.getCachedPass(edge1))
        assertEquals(listOf(first.passToken, edge1), listOf(ChannelRepository.lastPass, ChannelRepository.lastBaseUrl))
        // The stub checked the proof (a wrong one is refused with 403 and gives no pass).
        assertEquals(1, stub.seen("edge-1.jptv.example/api/session/pass").size)
        assertEquals(first, restore(edge1))
        assertEquals(1, stub.seen("/api/session/challenge").size)
    }

    @Test
    fun forcedRefreshAndAnotherHostFetchAgain() {
        val first = restore(edge1)!!
        val forced = restore(edge1, force = true)!!
        assertNotEquals(first.passToken, forced.passToken)
        val other = restore("https://edge-2.jptv.example")!!
        assertNotEquals(forced.passToken, other.passToken)
        assertEquals(3, stub.seen("/api/session/challenge").size)
    }

    @Test
    fun refusedProofGivesNoPass() {
        stub.fail("/api/session/pass", 403, 1)
        assertNull(restore(edge1))
        assertEquals("", prefs.getCachedPass(edge1))
    }
}
