/*
 * The start command (README): the stub server, then the app under Robolectric as a user opens it
 * (JptvApplication, then the launcher MainActivity). It lets start-up run for jptv.run.seconds
 * (default 60), writes the main screen to target/jptv-run/main-screen.png every few seconds and at
 * the end, the app's log to target/jptv-run/app.log and the requests the stub served to
 * target/jptv-run/stub-requests.log, then stops. Run only when named (-Dtest=MainScreenRun).
 */
package com.calretec.jptv

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import stub.StubServer
import java.io.File
import java.io.PrintStream
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class MainScreenRun {

    @Test
    fun run() {
        val seconds = System.getProperty("jptv.run.seconds", "60").toLong()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(
            org.robolectric.RuntimeEnvironment.getApplication(), MainActivity::class.java,
        )
        val controller = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        val activity = controller.get()
        val png = File(OUT, "main-screen.png")
        val end = System.currentTimeMillis() + seconds * 1000
        var nextShot = System.currentTimeMillis() + 5000
        // The main looper's clock moves with the wall clock, so the app's delays and the network
        // replies keep their real proportions.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
            if (System.currentTimeMillis() >= nextShot) {
                screenshot(activity, png)
                nextShot += 5000
            }
        }
        screenshot(activity, png)
        controller.pause().stop().destroy()
        println("JPTV run: ${activity.channels.size} channels, playing ${activity.currentChannel?.name}; wrote $png")
    }

    private fun screenshot(activity: MainActivity, file: File) {
        val root = activity.window.decorView
        if (root.width <= 0 || root.height <= 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        val OUT = File("target/jptv-run")
        private lateinit var stub: StubServer
        private lateinit var log: PrintStream

        @BeforeClass
        @JvmStatic
        fun startStub() {
            OUT.mkdirs()
            log = PrintStream(File(OUT, "app.log"), "UTF-8")
            ShadowLog.stream = log
            stub = StubServer.start(0)
            log.println("stub server on 127.0.0.1:${stub.port()}")
        }

        @AfterClass
        @JvmStatic
        fun stopStub() {
            File(OUT, "stub-requests.log").printWriter().use { out -> stub.seen().forEach { out.println(it) } }
            stub.stop()
            log.close()
        }
    }
}
