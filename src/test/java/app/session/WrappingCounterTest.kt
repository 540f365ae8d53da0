/*
 * Checks WrappingCounter under Robolectric at SDK 35, with a plain Application but the app's
 * resources. applyAsInt(999) gives 1000 and applyAsInt(999999) gives 0, so it adds one and wraps
 * past the largest six-digit value.
 */
package app.session

import org.robolectric.RuntimeEnvironment
import android.os.Build
import com.calretec.jptv.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WrappingCounterTest {
    @Test
    fun wrapsAfterTheLastSixDigitValueUnderSdk35WithTheAppsResources() {
        assertEquals(35, Build.VERSION.SDK_INT)
        val context = RuntimeEnvironment.getApplication()
        assertEquals("JPTV", context.getString(R.string.app_name))
        assertEquals(0, WrappingCounter().applyAsInt(999999))
        assertEquals(1000, WrappingCounter().applyAsInt(999))
    }
}
