/*
 * CdnHostSelector's host choice and blocking over the stub's table (origins 3..6, worker host
 * prefix 8 and suffix 9, the never-blocked host 2, the half-weight marker 7), and the remote
 * configuration that CheckAvailability brings in.
 */
package app.session

import app.access.AccessState
import app.channels.CheckAvailability
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.StubServer

@RunWith(RobolectricTestRunner::class)
class CdnHostSelectorTest {

    private val stub = StubServer.shared()
    private val defaults = listOf("https://edge-1.jptv.example", "https://edge-2.jptv.example", "https://media-edge-3.jptv.example", "https://edge-0.jptv.example")

    @Before
    @After
    fun reset() {
        stub.clearFaults()
        CdnHostSelector.hostOrigins = null
        CdnHostSelector.preferredHost = ""
        CdnHostSelector.blockedHosts.clear()
        AccessState.granted = null
    }

    @Test
    fun everyOriginIsOfferedOnceAndTheIndexRotates() {
        val hosts = CdnHostSelector.selectHosts(0, "hdgd01")
        assertEquals(defaults.toSet(), hosts.toSet())
        assertEquals(hosts.drop(1) + hosts.take(1), CdnHostSelector.selectHosts(1, "hdgd01"))
        // The same key always starts on the same host; "hdgd0x" and "gd0x" are the same key.
        assertEquals(hosts, CdnHostSelector.selectHosts(0, "gd01"))
        // The media-edge host is weighted half, so over many keys it leads least often.
        val leads = (1..400).map { CdnHostSelector.selectHosts(0, "cid$it")[0] }.groupingBy { it }.eachCount()
        assertEquals("https://media-edge-3.jptv.example", leads.minByOrNull { it.value }!!.key)
    }

    @Test
    fun preferredOriginLeads() {
        CdnHostSelector.preferredHost = defaults[2]
        assertEquals(defaults[2], CdnHostSelector.selectHosts(0, "bs11")[0])
        assertEquals(defaults[2], CdnHostSelector.selectHost("bs11"))
    }

    @Test
    fun blockedHostsAreLeftOutUntilTheyExpire() {
        CdnHostSelector.blockHost(defaults[0] + "/seg/x.ts", 60_000L)
        assertTrue(CdnHostSelector.isBlocked(defaults[0]))
        assertFalse(CdnHostSelector.selectHosts(0, "hdgd01").contains(defaults[0]))
        // Host 2 and hosts outside the worker suffix are never blocked.
        CdnHostSelector.blockHost(defaults[3], 60_000L)
        CdnHostSelector.blockHost("https://cdn.other.example", 60_000L)
        assertEquals(setOf("edge-1.jptv.example"), CdnHostSelector.blockedHosts.keys)
        // An expired block is dropped; with only host 2 left it is the one offered.
        CdnHostSelector.blockHost(defaults[1], 60_000L)
        CdnHostSelector.blockHost(defaults[2], -1L)
        assertFalse(CdnHostSelector.isBlocked(defaults[2]))
        assertFalse(CdnHostSelector.blockedHosts.containsKey("media-edge-3.jptv.example"))
        CdnHostSelector.blockHost(defaults[2], 60_000L)
        assertEquals(listOf(defaults[3]), CdnHostSelector.selectHosts(0, "hdgd01"))
        // With every host blocked, all are offered again.
        CdnHostSelector.hostOrigins = defaults.take(3)
        assertEquals(defaults.take(3).toSet(), CdnHostSelector.selectHosts(0, "hdgd01").toSet())
    }

    @Test
    fun availabilityCheckReplacesTheOrigins() {
        stub.origins = listOf(defaults[1] + "/", "http://edge-5.jptv.example", "https://edge-6.jptv.example", "https://www.example.org")
        stub.disabledOrigins = listOf("https://edge-6.jptv.example")
        stub.preferredOrigin = defaults[1]
        try {
            assertTrue(CheckAvailability("v_abcdef1234", null).run())
            assertEquals(true, AccessState.granted)
            // Only https worker origins that are not disabled are kept, without their trailing slash.
            assertEquals(listOf(defaults[1]), CdnHostSelector.getAvailableHosts())
            assertEquals(defaults[1], CdnHostSelector.preferredHost)
            stub.fail("/api/config", 403, 1)
            assertFalse(CheckAvailability("", null).run())
            assertEquals(false, AccessState.granted)
        } finally {
            stub.origins = defaults
            stub.disabledOrigins = listOf()
            stub.preferredOrigin = ""
        }
    }
}
