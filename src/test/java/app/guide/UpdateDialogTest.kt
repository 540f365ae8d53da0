/*
 * Drives MainActivity's update flow through otaDialogHelper against the shared stub. That helper
 * holds the dialog, its views, the release found, the downloaded APK and the download job. A check
 * starts at activity start-up or from the settings dialog. A newer release opens the dialog,
 * optional or mandatory. Download runs a coroutine that reports percentages, then compares the
 * file's SHA-256 with the manifest. On a match it starts the installer through a content URI; on a
 * mismatch it deletes the file and offers a retry. Background work is awaited with waitFor, which
 * advances the main looper and sleeps between checks.
 */
package app.guide

import android.content.Intent
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.calretec.jptv.MainActivity
import com.calretec.jptv.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.StubServer
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

/** The app update: manifest check, update dialog, APK download with its SHA-256 check, install. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class UpdateDialogTest {
    /**
     * Tests change stub.release on this shared server, and restoreRelease puts it back after each
     * one.
     */
    private val stub = StubServer.shared()
    /**
     * Lazy, so a test can change stub.release before the activity is set up and its start-up check
     * runs.
     */
    private val main: MainActivity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    private val ota get() = main.otaDialogHelper

    /**
     * Fails once 15 s pass. Each round runs main-looper tasks due within the next 50 ms, calls
     * each and sleeps 20 ms so background threads can progress.
     */
    private fun waitFor(what: String, each: () -> Unit = {}, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            each()
            Thread.sleep(20)
        }
    }

    @After
    fun restoreRelease() {
        stub.release.versionCode = 10
        stub.release.versionName = "1.1.7"
        stub.release.minVersionCode = 1
        stub.release.sha256Override = null
    }

    /** The settings dialog's check-update button (MainTask kind 6, VersionCheckTask). */
    private fun checkFromSettings() {
        // The settings dialog is the latest one shown, and its button shows the checking toast at
        // once.
        main.binding.btnSettings.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnCheckUpdate)!!.performClick()
        assertEquals("Đang kiểm tra bản cập nhật...", ShadowToast.getTextOfLatestToast())
    }

    /** Presses Download and idles until the download coroutine ends; returns the labels shown meanwhile. */
    private fun download(): Set<String> {
        // Lets the app request package installs, so the download goes on to the installer.
        shadowOf(main.packageManager).setCanRequestPackageInstalls(true)
        val views = ota.views!!
        // Every text the percent line gets is recorded (several can land within one idle step).
        val labels = mutableSetOf<String>()
        views.status.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { labels += s.toString() }
        })
        // The button switches to the downloading label at once, and the view held in
        // onLoginCallback becomes visible.
        views.primaryButton.performClick()
        assertEquals("Đang tải...", views.primaryButton.text.toString())
        assertEquals(View.VISIBLE, (views.onLoginCallback as View).visibility)
        // The flow is finished once the download job is completed, whether the hash matched or
        // not.
        waitFor("download") { ota.installTask?.isCompleted == true }
        return labels
    }

    @Test
    fun theStartUpCheckOpensAnOptionalDialogWithVersionAndNotes() {
        // No click: the check made at activity start-up opens the dialog on its own.
        waitFor("update dialog") { ota.dialog?.isShowing == true }
        val views = ota.views!!
        assertEquals(main.getString(R.string.update_title), ota.dialog!!.findViewById<TextView>(R.id.tvUpdateTitle)!!.text.toString())
        // The size may print with a comma or a dot depending on locale, hence "0[.,]1".
        assertTrue(ota.dialog!!.findViewById<TextView>(R.id.tvUpdateVersion)!!.text.toString().matches(Regex("Phiên bản v1\\.1\\.7 \\(mã 10\\) - 0[.,]1 MB")))
        assertFalse(main.updateCheckInProgress)
        assertEquals(stub.release.notes, ota.dialog!!.findViewById<TextView>(R.id.tvUpdateNotes)!!.text.toString())
        assertEquals(main.getString(R.string.update_download), views.primaryButton.text.toString())
        assertTrue(shadowOf(ota.dialog).isCancelable)
        assertEquals(View.GONE, views.secondaryButton.visibility)
        // The third button dismisses the dialog and clears the release.
        views.tertiaryButton.performClick()
        assertFalse(ota.dialog!!.isShowing)
        assertNull(ota.release)
    }

    @Test
    fun aChannelListNamingAnotherVersionOpensThatUpdateAsMandatory() {
        // Only the version name differs from the stub's default; the code stays 10.
        stub.release.versionName = "1.2.0"
        waitFor("update dialog") { ota.dialog?.isShowing == true }
        assertTrue(main.updateCheckInProgress)
        assertTrue(ota.dialog!!.findViewById<TextView>(R.id.tvUpdateVersion)!!.text.startsWith("Phiên bản v1.2.0 "))
        assertFalse(shadowOf(ota.dialog).isCancelable)
        assertEquals(View.GONE, ota.views!!.tertiaryButton.visibility)
    }

    @Test
    fun aMandatoryUpdateIsNotCancelable() {
        // With the minimum code equal to the release's code 10, the update is mandatory: it cannot
        // be cancelled, the third button is hidden and the second is shown.
        stub.release.minVersionCode = 10
        waitFor("update dialog") { ota.dialog?.isShowing == true }
        assertTrue(ota.mandatory)
        assertFalse(shadowOf(ota.dialog).isCancelable)
        assertEquals(View.GONE, ota.views!!.tertiaryButton.visibility)
        assertEquals(View.VISIBLE, ota.views!!.secondaryButton.visibility)
    }

    @Test
    fun theDownloadReportsProgressChecksTheHashAndStartsTheInstaller() {
        checkFromSettings()
        waitFor("update dialog") { ota.dialog?.isShowing == true }
        val labels = download()
        // At least one percent label with sizes was recorded before completion; the set is printed
        // if none matched.
        assertTrue(labels.toString(), labels.any { it.matches(Regex("\\d{1,2}% \\(0[.,]\\d / 0[.,]1 MB\\)")) })
        val views = ota.views!!
        assertEquals(100, (views.onCancelCallback as ProgressBar).progress)
        assertEquals("Đã tải xong, sẵn sàng cài đặt", views.status.text.toString())
        assertEquals(main.getString(R.string.update_install), views.primaryButton.text.toString())
        assertEquals(View.VISIBLE, (views.statusText as View).visibility)
        val apk = ota.apkFile!!
        // Lowercase hex, two digits per byte, in the form apkSha256 returns.
        val sha = MessageDigest.getInstance("SHA-256").digest(apk.readBytes()).joinToString("") { "%02x".format(it) }
        assertEquals(stub.apkSha256(), sha)

        // The installer intent points at the file through the file provider's "updates" path and
        // grants read access.
        val install = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.calretec.jptv.fileprovider/updates/" + apk.name, install.data.toString())
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertTrue(ota.installSucceeded)
    }

    @Test
    fun aWrongHashGivesTheFailureText() {
        // 64 hex characters that do not match the served APK, so the check fails after the
        // download.
        stub.release.sha256Override = "ab".repeat(32)
        checkFromSettings()
        waitFor("update dialog") { ota.dialog?.isShowing == true }
        download()
        val views = ota.views!!
        assertEquals("Tệp cài đặt bị lỗi, vui lòng thử tải lại", views.status.text.toString())
        assertEquals("Tệp cài đặt bị lỗi, vui lòng thử tải lại", ShadowToast.getTextOfLatestToast())
        assertEquals("Thử lại", views.primaryButton.text.toString())
        assertTrue(views.primaryButton.isEnabled)
        assertEquals(View.VISIBLE, views.secondaryButton.visibility)
        // The failed file is forgotten and no APK is left in the updates cache directory.
        assertNull(ota.apkFile)
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(File(main.cacheDir, "updates").listFiles().orEmpty().none { it.name.endsWith(".apk") })
    }

    @Test
    fun noNewerVersionGivesTheLatestVersionToast() {
        // Code 9 is not newer, so only the latest-version toast appears and no dialog is created.
        stub.release.versionCode = 9
        checkFromSettings()
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "Đang dùng bản mới nhất v1.1.7" }
        assertNull(ota.dialog)
    }
}
