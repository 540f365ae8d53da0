/*
 * Logs out of a VIP session. It first sends a SessionPing with the current cookie header on
 * Dispatchers.IO, then clears the stored session and ProxyDataSource's token, dismisses the
 * dialog, refreshes the main task and shows a confirmation.
 */
package app.guide

import android.app.Dialog
import app.channels.SessionPing
import app.channels.TvPrefs
import app.alvedex.ui.MainCallback
import app.alvedex.ui.MainTask
import app.session.ProxyDataSource
import app.views.LoginDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LogoutCoroutine(val holder: LoginDialog, val dialog: Dialog) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = LogoutCoroutine(holder, dialog).run()

    private suspend fun run() {
        // The cookie is read before clearing, so the ping carries the session being ended.
        val cookie = (holder.prefs as TvPrefs).getCookieHeader()
        withContext(Dispatchers.IO, SessionPing(cookie))

        (holder.prefs as TvPrefs).clearVipSession()
        // Clearing the shared token stops later proxy requests from sending the old session.
        ProxyDataSource.sessionToken = ""
        dialog.dismiss()
        (holder.onCancelCallback as MainTask).invoke()
        (holder.onLoginCallback as MainCallback).invoke("Đã đăng xuất tài khoản VIP")
    }
}
