/*
 * Marks SDK initialization as successful, reports it to analytics and starts ad loading through
 * AdManager, then clears a cached flag. start runs these steps directly on the calling thread
 * without awaiting any result.
 */
package ads

import ad.callbacks.AdManager
import ad.callbacks.AdShowManager
import android.app.Activity
import app.device.AppLogger
import app.device.ThinkingAnalyticsHelper
import com.evlaLin.mediation.sdk.enums.SdkInitState
import util.StringDecoder

class InitSdkCoroutine(
    private val activity:Activity
) {
    fun start(){
        AdRevenueReporter.initialized=true
        AdShowManager.initState=SdkInitState.SUCCESS
        AdShowManager.initErrorDetail=""
        AppLogger.logDebugWithTag(AppLogger.tag,StringDecoder.decode("",""))
        ThinkingAnalyticsHelper.reportEventWithState(
            0,
            StringDecoder.decode("",""),
            "",
            true
        )
        AdManager.loadAds()
        // Posting to the decor view defers the reset until the current main-thread work finishes;
        // with no window, nothing is posted and the flag stays unchanged.
        activity.window?.decorView?.post { resetCachedFlag() }
    }

    companion object{
        private fun resetCachedFlag(){
            AdShowManager.setCachedFlag(StringDecoder.decode("",""),false)
        }
    }

}
