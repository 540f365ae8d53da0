/*
 * Suspends 2.8 seconds, then hides the bottom banner so it takes no layout space.
 */
package app.alvedex.ui

import android.view.View
import com.calretec.jptv.MainActivity
import kotlinx.coroutines.delay

internal suspend fun hideBannerTask(activity: MainActivity) {
    delay(2800)
    activity.binding.bottomBanner.visibility = View.GONE
}
