/*
 * Downloads a release APK on Dispatchers.IO with ApkDownloader, then updates the dialog views from
 * the result. On DownloadSuccess it stores the file and version code on the UpdateDialog, fills
 * the progress bar, enables the install button and starts installing right away. On
 * DownloadFailure it clears the stored file, turns the button into a retry, shows the message
 * inline and through the callback, and reveals the secondary button.
 */
package app.guide

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.channels.OtaReleaseInfo
import app.alvedex.R
import app.alvedex.ui.UiCallback
import app.update.ApkDownloader
import app.update.DownloadResult.Failure as DownloadFailure
import app.update.DownloadResult.Success as DownloadSuccess
import app.views.LoginDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ApkDownloadCoroutine(val state: UpdateDialog, val release: OtaReleaseInfo, val views: LoginDialog) : suspend (CoroutineScope) -> Unit {
    /**
     * Each call runs a fresh copy built from the same three fields.
     */
    override suspend fun invoke(p1: CoroutineScope) = ApkDownloadCoroutine(state, release, views).run()

    private suspend fun run() {
        val activity = state.activity
        val event = UiCallback(1, views)
        // The downloader runs on the IO dispatcher, and execution returns to the caller's
        // dispatcher before any view is touched.
        val result = ApkDownloader.download(activity, release, event as (Int, Long, Long) -> Unit)
        val title = views.status as TextView
        val button = views.prefs as TextView
        if (result is DownloadSuccess) {
            state.apkFile = result.file
            state.shownVersionCode = release.versionCode
            val progress = views.onCancelCallback as ProgressBar
            progress.progress = 100
            title.text = "Đã tải xong, sẵn sàng cài đặt"
            button.isEnabled = true
            button.text = state.activity.getString(R.string.update_install)
            state.install(result.file, views)
        } else {
            // Any result other than the two known types throws.
            if (result !is DownloadFailure) throw NoWhenBranchMatchedException()
            state.apkFile = null
            button.isEnabled = true
            button.text = "Thử lại"
            title.text = result.message
            val button2 = views.secondary as TextView
            button2.visibility = View.VISIBLE
            // The secondary button has only just become visible, so focus links are set up again
            // to include it.
            UpdateDialog.linkFocus(views)
            state.callback.invoke(result.message)
        }
    }
}
