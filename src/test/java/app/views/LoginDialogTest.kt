/*
 * Tests VIP sign-in through the settings dialog. openVipDialog clicks Settings and then its VIP
 * button, submit fills the two fields and presses the submit button, and logIn turns on
 * StubServer.acceptVipLogins before submitting the test account. Each test starts with logins
 * refused and earlier VIP sessions revoked on the stub, then waits for MainActivity to have a
 * current channel and clears the request log. Results are read from the dialog's views, toasts,
 * the raw shared preferences and the stub's request log.
 */
package app.views

import android.app.Dialog
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.calretec.jptv.MainActivity
import com.calretec.jptv.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** VIP sign-in from the settings dialog's VIP button, against the stub's sign-in service. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class LoginDialogTest {
    private val stub = StubServer.shared()
    private lateinit var main: MainActivity
    /**
     * The activity's preferences file, read directly to check the raw keys that sign-in writes and
     * logout removes.
     */
    private lateinit var stored: SharedPreferences

    /**
     * Advances the looper 50 ms per round with a 20 ms real sleep, so network replies and
     * main-thread posts both progress; fails after 10 s of wall clock.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    @Before
    fun startUp() {
        // acceptVipLogins sits on StubServer itself rather than the instance, so it is reset both
        // here and in refuseAgain.
        StubServer.acceptVipLogins = false
        stub.revokeVipSessions()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Mode 0 is MODE_PRIVATE.
        stored = main.getSharedPreferences("jptv_tv_prefs", 0)
        waitFor("start-up") { main.currentChannel != null }
        stub.clearRequests()
    }

    @After
    fun refuseAgain() {
        StubServer.acceptVipLogins = false
    }

    /** Settings, then its VIP button: the login dialog LoginDialog.showDialog opens. */
    private fun openVipDialog(): Dialog {
        main.binding.btnSettings.performClick()
        val settings = ShadowDialog.getLatestDialog()
        settings.v<View>(R.id.btnVipLogin).performClick()
        // The VIP button closes the settings dialog and leaves the login dialog in
        // tvDialogsHelper.dialog.
        assertFalse(settings.isShowing)
        val dialog = main.tvDialogsHelper.dialog as Dialog
        assertTrue(dialog.isShowing)
        return dialog
    }

    /**
     * Throws if the view is missing, so a layout change fails the test at the lookup.
     */
    private fun <T : View> Dialog.v(id: Int): T = findViewById<T>(id)!!

    private fun Dialog.text(id: Int) = v<TextView>(id).text.toString()

    private fun submit(dialog: Dialog, user: String, password: String) {
        dialog.v<EditText>(R.id.etUsername).setText(user)
        dialog.v<EditText>(R.id.etPassword).setText(password)
        dialog.v<View>(R.id.btnSubmitLogin).performClick()
    }

    private fun logIn() {
        StubServer.acceptVipLogins = true
        val dialog = openVipDialog()
        submit(dialog, StubServer.VIP_USER, StubServer.VIP_PASSWORD)
        // A closed dialog marks success; on a refusal the dialog stays open and waitFor times out.
        waitFor("login") { !dialog.isShowing }
    }

    @Test
    fun theDialogOpensInItsLoginStateAndRefusesAnEmptyField() {
        val dialog = openVipDialog()
        assertEquals("Đăng nhập VIP", dialog.text(R.id.tvTitle))
        assertEquals(View.VISIBLE, dialog.v<View>(R.id.llLoginState).visibility)
        assertEquals(View.GONE, dialog.v<View>(R.id.llLoggedInState).visibility)
        // Runs posted main-thread work, including the focus request on the username field.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.v<View>(R.id.etUsername).isFocused)

        // A blank username is refused locally: the warning shows, the button stays enabled, and
        // after 500 ms no sign-in request has been sent.
        submit(dialog, "  ", "secret")
        val warning = dialog.v<TextView>(R.id.tvWarning)
        assertEquals(View.VISIBLE, warning.visibility)
        assertEquals("Vui lòng nhập đầy đủ tài khoản và mật khẩu.", warning.text.toString())
        assertTrue(dialog.v<View>(R.id.btnSubmitLogin).isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS)
        assertTrue(stub.seen(stub.string(30)).isEmpty())
    }

    @Test
    fun theStubRefusesALoginByDefaultAndItsMessageShows() {
        val dialog = openVipDialog()
        // The password field's IME action submits too.
        dialog.v<EditText>(R.id.etUsername).setText(StubServer.VIP_USER)
        val password = dialog.v<EditText>(R.id.etPassword)
        password.setText(StubServer.VIP_PASSWORD)
        // 6 is EditorInfo.IME_ACTION_DONE; the editor action submits just like the button.
        password.onEditorAction(6)
        // The button text changes as soon as the request starts, before any reply arrives.
        assertEquals("Đang đăng nhập...", dialog.text(R.id.btnSubmitLogin))
        val warning = dialog.v<TextView>(R.id.tvWarning)
        waitFor("refusal") { warning.visibility == View.VISIBLE }
        assertEquals("Tài khoản không có quyền VIP", warning.text.toString())
        assertEquals("Đăng nhập", dialog.text(R.id.btnSubmitLogin))
        assertTrue(dialog.isShowing)
        assertFalse(main.prefs.isVipActive())
        // Exactly one sign-in request was sent, and its JSON body carries the username.
        val sent = stub.seen(stub.string(30)).single()
        assertTrue(sent.body, sent.body.contains("\"username\":\"vip.tester\""))
    }

    @Test
    fun anAcceptedLoginSavesTheSessionAndLogoutClearsItButKeepsTheDeviceId() {
        logIn()
        assertEquals("Đã đăng nhập VIP: vip.tester", ShadowToast.getTextOfLatestToast())
        // A successful sign-in stores the token, an expiry in seconds that is later than now, the
        // user, the cookie and a device id.
        assertTrue(stored.getString("jp_tv_vip_token", "")!!.startsWith("vip_"))
        assertTrue(stored.getLong("jp_tv_vip_exp", 0) > System.currentTimeMillis() / 1000)
        assertEquals("vip.tester", stored.getString("jp_tv_vip_user", ""))
        assertTrue(stored.getString("jp_tv_vip_cookie", "")!!.isNotBlank())
        val did = stored.getString("jp_tv_vip_did", "")!!
        assertTrue(did.isNotBlank())
        waitFor("VIP badge") { main.binding.vipBadge.visibility == View.VISIBLE }

        val dialog = openVipDialog()
        assertEquals("Tài khoản VIP", dialog.text(R.id.tvTitle))
        assertEquals(View.VISIBLE, dialog.v<View>(R.id.llLoggedInState).visibility)
        assertTrue(dialog.text(R.id.tvStatus).startsWith("Tài khoản: vip.tester\n"))
        dialog.v<View>(R.id.btnLogoutAction).performClick()
        waitFor("logout") { !dialog.isShowing }
        assertEquals("Đã đăng xuất tài khoản VIP", ShadowToast.getTextOfLatestToast())
        // The logout request sends the stored session cookie.
        assertTrue(stub.seen(stub.string(31)).single().header("Cookie")!!.contains("jptv_vip="))
        assertFalse(stored.contains("jp_tv_vip_token") || stored.contains("jp_tv_vip_cookie"))
        // Logout removes the session keys but leaves the device id unchanged.
        assertEquals(did, main.prefs.getDeviceId())
        assertFalse(main.prefs.isVipActive())
        waitFor("badge gone") { main.binding.vipBadge.visibility == View.GONE }
    }

    @Test
    fun theVipStatusRefreshKeepsALiveSessionAndClearsARevokedOne() {
        logIn()
        val token = stored.getString("jp_tv_vip_token", "")
        // refreshVipStatus is a suspend function, here run to completion on the test thread.
        runBlocking { main.refreshVipStatus() }
        assertEquals(token, stored.getString("jp_tv_vip_token", ""))
        assertTrue(main.prefs.isVipActive())

        // Once the stub revokes the session, the refresh clears the VIP state and hides the badge
        // by the time it returns, while the device id stays.
        stub.revokeVipSessions()
        runBlocking { main.refreshVipStatus() }
        assertFalse(main.prefs.isVipActive())
        assertEquals(View.GONE, main.binding.vipBadge.visibility)
        assertTrue(main.prefs.getDeviceId().isNotBlank())
    }
}
