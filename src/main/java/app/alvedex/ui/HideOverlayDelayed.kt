/*
 * Hides the brightness/volume overlay a moment after the drag ends (TvTouchListener keeps the job
 * in toastJob, so a new drag cancels it).
 */
package app.alvedex.ui

import android.view.View
import app.guide.AmbientBlur
import com.calretec.jptv.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class HideOverlayDelayed(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        delay(HIDE_DELAY_MS)
        activity.binding.overlayLayout.visibility = View.GONE
        activity.updateNavigationVisibility()
        AmbientBlur.update()
    }

    companion object {
        const val HIDE_DELAY_MS = 1200L
    }
}
