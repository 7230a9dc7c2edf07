/*
 * Loads and shows a LevelPlay rewarded ad for one placement id and forwards impression revenue
 * whose auction id matches. loadAd validates the id, refuses overlapping loads, arms the timeout
 * and state, then hands off to loadRewardedAd on the main thread, which creates a fresh
 * LevelPlayRewardedAd wired to a RewardedListener. showRewardVideo shows it on the current
 * activity only when isAdReady holds.
 */
package app.ads.levelplay

import StringDecoder.StringLookup
import ad.callbacks.SdkCore
import ad.core.AdReportTracker
import ad.core.AdState
import ad.core.RewardedBaseController
import ad.revenue.AdRevenueReporter
import app.device.AppExecutor
import app.device.AppLogger
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class RewardedAdController : RewardedBaseController() {

    var rewardedAd: LevelPlayRewardedAd? = null
    var auctionId: String? = null
    var impressionData: LevelPlayImpressionData? = null
    val impressionListener = LevelPlayImpressionDataListener { impressionData ->
        if (impressionData.auctionId == this@RewardedAdController.auctionId) {
            this@RewardedAdController.impressionData = impressionData
            AdRevenueReporter.reportLevelPlayImpression(
                StringLookup.lookup("", ""),
                impressionData
            )
        }
    }


    /**
     * Id and listener are stored before validation, so even a rejected call replaces them.
     */
    override fun loadAd(id: String, listener: AdReportTracker?) {
        this.pendingAdId = id
        this.listener = listener

        if (id.isEmpty()) {
            AppLogger.logErrorWithTag(
                AppLogger.tag,
                StringLookup.lookup("", "")
            )
            return
        }

        if (this.state == AdState.LOADING) {
            AppLogger.logDebugWithTag(
                AppLogger.tag,
                StringLookup.lookup("", "")
            )
            return
        }

        startTimeout()
        this.setState(AdState.LOADING)
        this.loadTime = System.currentTimeMillis()

        // The activity check runs here on the calling thread; with none, the timer is cancelled,
        // state becomes FAILED and error 30000001 is reported.
        val activity = SdkCore.currentActivity.get()
        if (activity == null) {
            this.timer?.cancel()
            this.setState(AdState.FAILED)
            val error = AdErrorCode.fromCode(30000001)
            listener?.onAdStateChanged(error.message, error.code, 0)
        } else {
            AppExecutor.runOnMainThread {
                loadRewardedAd(this, id)
            }
        }

    }

    override fun showRewardVideo(id: String) {
        this.setAdUnit(id)

        // When ready but no activity is current, nothing is shown and no error is reported.
        if (isAdReady()) {
            val app = SdkCore.application
            val activity = SdkCore.currentActivity.get()
            if (activity != null) {
                rewardedAd?.showAd(activity)
            }
        } else {
            listener?.onAdError(adUnit, AdErrorCode.fromCode(10000003))
        }
    }

    /**
     * Readiness needs both an ad object and the SDK's isAdReady; a true result also sets state
     * READY, while false leaves state unchanged.
     */
    override fun isAdReady(): Boolean {
        val ad = rewardedAd
        val isReady = ad != null && ad.isAdReady
        if (isReady) {
            this.setState(AdState.READY)
        }
        return isReady
    }

    companion object {

        private fun loadRewardedAd(ad: RewardedAdController, id: String) {
            LevelPlay.removeImpressionDataListener(ad.impressionListener)
            LevelPlay.addImpressionDataListener(ad.impressionListener)

            // Each load replaces rewardedAd with a new object for the given id.
            ad.rewardedAd = LevelPlayRewardedAd(id)
            ad.rewardedAd?.setListener(RewardedListener(ad))
            ad.rewardedAd?.loadAd()
            ad.listener?.trackAdState()
        }

    }
}
