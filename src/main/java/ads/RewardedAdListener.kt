/*
 * Receives the outcome of a rewarded ad load and writes it back into the controller. On either
 * outcome it cancels the controller's timer, sets the state, and reports to the listener the whole
 * seconds elapsed since loadTime.
 */
package ads

import ad.core.AdLoader2
import ad.core.AdState
import app.device.AppLogger
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardedAdListener(val controller: RewardedAdController) : RewardedAdLoadCallback() {
    override fun onAdFailedToLoad(e: LoadAdError) {
        AppLogger.logDebugWithTag(AppLogger.tag, e.message)
        // On failure the ad is cleared and the state returns to IDLE, so a new load can start.
        controller.rewardedAd = null
        controller.timer?.cancel()
        controller.setState(AdState.IDLE)
        controller.listener?.onAdStateChanged(e.message, e.code, AdLoader2.toSeconds(System.currentTimeMillis() - controller.loadTime))
    }

    override fun onAdLoaded(ad: RewardedAd) {
        controller.rewardedAd = ad
        controller.timer?.cancel()
        controller.setState(AdState.LOADED)
        // If response info or the adapter name is missing, an empty name is classified.
        val rawCategory = controller.rewardedAd?.responseInfo?.mediationAdapterClassName ?: ""
        controller.adapterClassName = AdRevenueReporter.classifyCategory(rawCategory)
        controller.listener?.onAdLoaded(controller.adapterClassName, AdLoader2.toSeconds(System.currentTimeMillis() - controller.loadTime))
    }
}
