/*
 * Suspends 3.2 seconds, then hides the panel so it takes no layout space.
 */
package app.alvedex.ui

import android.view.View
import com.calretec.jptv.MainActivity
import kotlinx.coroutines.delay

internal suspend fun hidePanelTask(activity: MainActivity) {
    delay(3200)
    activity.binding.panel.visibility = View.GONE
}
