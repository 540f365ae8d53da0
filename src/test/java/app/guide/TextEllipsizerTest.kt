package app.guide

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlin.math.ceil

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextEllipsizerTest {
    @Test
    fun cleansTheRawTitleThenCutsAtAWordOnceTheWidthIsKnown() {
        val v = TextView(RuntimeEnvironment.getApplication())
        TextEllipsizer.setEllipsizedText(v, " ,★ Bóng  đá ★★ trực tiếp và\nbình luận ; ", 1)
        // Not measured yet: symbols become ", ", whitespace collapses, edge junk goes, no cut.
        assertEquals("Bóng đá, trực tiếp và bình luận", v.text.toString())
        // The layout listener cuts after "và" (the last word that fits), and the trailing stop word goes.
        v.layout(0, 0, ceil(v.paint.measureText("Bóng đá, trực tiếp và...")).toInt() + 1, 40)
        assertEquals("Bóng đá, trực tiếp...", v.text.toString())
    }

    @Test
    fun multiLineCutEndsOnTheLastWholeWordOfTheLastAllowedLine() {
        val v = TextView(RuntimeEnvironment.getApplication())
        val w = ceil(v.paint.measureText("Phim truyện hay")).toInt() + 2
        // Four lines at this width: "Phim truyện hay / nhất tuần này / của đài truyền / hình".
        TextEllipsizer.ellipsize(v, "Phim truyện hay nhất tuần này của đài truyền hình", 2, w)
        assertEquals("Phim truyện hay nhất tuần này...", v.text.toString())
        assertEquals(2, TextEllipsizer.buildLayout(v, v.text.toString(), w).lineCount)
    }
}
