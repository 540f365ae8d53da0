/*
 * The one-shot VIP-info job (ActivityTask id 0): asks the server for the VIP session once and
 * refreshes the badge.
 */
package app.alvedex.ui

import com.calretec.jptv.MainActivity
import kotlinx.coroutines.CoroutineScope

class VipInfo(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        activity.refreshVipStatus()
    }
}
