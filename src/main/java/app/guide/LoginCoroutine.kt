/*
 * Sends a VIP login on Dispatchers.IO with the stored device id and cookie header, then applies
 * the response on the caller's dispatcher. A non-blank device id or cookie from the server is
 * saved whatever the outcome. A successful login stores the session, sets ProxyDataSource's token,
 * clears the password and closes the dialog. On failure the form shows an error, and a
 * device-limit reply outside TV mode sets switchFlag so the next press of the action button offers
 * to replace the other device. loginFlag and switchFlag are Refs shared with the code that
 * launched this coroutine.
 */
package app.guide

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.binding.VipLoginBinding
import app.channels.LoginRequest
import app.channels.TvPrefs
import app.alvedex.ui.MainCallback
import app.alvedex.ui.MainTask
import app.session.ProxyDataSource
import app.views.LoginDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginCoroutine(val username: String, val password: String, val holder: LoginDialog, val tvMode: Boolean, val loginFlag: Ref.BooleanRef, val binding: VipLoginBinding, val switchFlag: Ref.BooleanRef, val dialog: Dialog) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = LoginCoroutine(username, password, holder, tvMode, loginFlag, binding, switchFlag, dialog).run()

    private suspend fun run() {
        val prefs = holder.prefs as TvPrefs
        val didCookie = prefs.getDeviceId()
        val ua = prefs.getCookieHeader()
        val response = withContext(Dispatchers.IO, LoginRequest(ua, username, password, didCookie, tvMode))

        // Reset before the result is checked, so the form is usable again after success or failure
        // alike.
        loginFlag.element = false
        (binding.actionButton as TextView).isEnabled = true
        val deviceId = response.didCookie
        val hasDid = !deviceId.isBlank()
        if (hasDid) {
            // Blank values are skipped, which keeps any earlier stored id or cookie.
            prefs.prefs.edit().putString("jp_tv_vip_did", deviceId).apply()
        }

        val vipCookie = response.vipCookie
        val hasVipCookie = !vipCookie.isBlank()
        if (hasVipCookie) {
            prefs.prefs.edit().putString("jp_tv_vip_cookie", vipCookie).apply()
        }

        val loginSession = response.session
        // Success needs both the ok flag and a session; ok with a null session is handled as a
        // failure.
        if (response.ok && loginSession != null) {
            // The device id and cookie are passed even when blank, whatever saveVipSession does
            // with them.
            prefs.saveVipSession(loginSession, deviceId, vipCookie)
            ProxyDataSource.sessionToken = loginSession.token
            // The device-switch offer no longer applies after a successful login.
            switchFlag.element = false
            (binding.passwordInput as EditText).setText("")
            dialog.dismiss()
            (holder.onCancelCallback as MainTask).invoke()
            (holder.onLoginCallback as MainCallback).invoke("Đã đăng nhập VIP: " + loginSession.username)
        } else {
            val isDeviceLimit = response.code == "VIP_DEVICE_LIMIT"
            val message = response.message
            // TV mode skips the switch offer and falls through to the plain error branch.
            if (isDeviceLimit && !tvMode) {
                switchFlag.element = true
                (binding.actionButton as TextView).text = "Đổi sang TV này"
                (binding.errorText as TextView).text = if (message.isNotBlank()) {
                    // The server message is preferred, and the fixed text is used only when it is
                    // blank.
                    message
                } else {
                    "Tài khoản đang dùng trên thiết bị khác. Bấm Đổi sang TV này để thay thế."
                }
                (binding.errorText as TextView).visibility = View.VISIBLE
                (binding.actionButton as TextView).requestFocus()
            } else {
                // Any other failure drops a pending switch offer and restores the normal login
                // label.
                switchFlag.element = false
                (binding.actionButton as TextView).text = "Đăng nhập"
                (binding.errorText as TextView).text = if (message.isNotBlank()) message else "Sai tài khoản hoặc mật khẩu."
                (binding.errorText as TextView).visibility = View.VISIBLE
            }
        }
    }
}
