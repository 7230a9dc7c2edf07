/*
 * Loads and shows a Google rewarded ad for the current activity and reports its life cycle to an
 * AdReportTracker. loadAd arms the timeout, sets LOADING and passes a RewardedAdListener to
 * RewardedAd.load. showAd succeeds only once rewardedAd is non-null; it then attaches a paid-event
 * listener and a RewardedContentCallback and shows the ad with a reward handler. The reward
 * handler sets rewardEarned, which RewardedContentCallback reads on dismissal to decide what
 * onAdFinished reports.
 */
package ads

import ad.callbacks.AppHolder
import ad.core.AdReportTracker
import ad.core.AdState
import ad.core.RewardedBaseController
import ad.revenue.AdRevenueReporter
import app.device.Utils.AppLogger
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class RewardedAdController : RewardedBaseController() {

    /**
     * Non-null only after a successful load; RewardedContentCallback clears it on dismissal or
     * show failure, and isAdReady checks nothing else.
     */
    var rewardedAd: RewardedAd? = null
    var adapterClassName: String = ""

    override fun loadAd(adUnit: String, listener: AdReportTracker?) {
        // Both fields are replaced before the LOADING check, so even a call that returns early
        // redirects callbacks of the running load to this listener.
        this.pendingAdId = adUnit
        this.listener = listener

        val currentState = this.state
        // A second call while LOADING only logs and returns; no new timeout or request is started.
        if (currentState === AdState.LOADING) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringCipher.decode("", ""))
            return
        }

        startTimeout()
        setState(AdState.LOADING)
        loadTime = System.currentTimeMillis()

        val activity = AppHolder.currentActivity.get()
        if (activity != null) {
            RewardedAd.load(activity, adUnit, AdRequest.Builder().build(), RewardedAdListener(this))
            listener?.trackAdState()
        } else {
            // With no activity there is no request, so the timeout just started is cancelled and
            // state goes back to IDLE before the error is reported.
            timer?.cancel()
            setState(AdState.IDLE)
            val error = AdErrorCode.fromCode(30000001)
            this.listener?.onAdStateChanged(error.message, error.code, 0)
        }
    }

    override fun showAd(adUnit: String) {
        setAdUnit(adUnit)
        val activity = AppHolder.currentActivity.get()
        if (isAdReady() && activity != null) {
            rewardedAd?.onPaidEventListener = OnPaidEventListener { value -> onPaidEvent(this, value) }
            rewardedAd?.fullScreenContentCallback = RewardedContentCallback(this)
            // The reward lambda is the only place in these files that sets rewardEarned to true.
            rewardedAd?.show(activity) { reward -> onUserEarnedReward(this, reward) }
        } else {
            listener?.onAdError(
                adUnit = this.adUnit,
                errorCode = AdErrorCode.fromCode(10000003)
            )
        }
    }

    override fun isAdReady(): Boolean = rewardedAd != null

    companion object {
        private fun onUserEarnedReward(controller: RewardedAdController, reward: RewardItem) {
            // The flag is set before tracking, so a dismissal handled afterwards finishes with
            // true at once.
            controller.rewardEarned = true
            controller.listener?.trackAdDetail(controller.adUnit, controller.adapterClassName, controller.floorPrice)
        }

        private fun onPaidEvent(controller: RewardedAdController, adValue: AdValue) {
            // Micros become currency units, e.g. 250000 gives 0.25, kept for click, reward and
            // result reports.
            controller.floorPrice = adValue.valueMicros / 1e6
            AppLogger.logDebugWithTag(AppLogger.tag, "${StringCipher.decode("", "")}${controller.floorPrice}")
            AdTracker.trackAdValue(adValue)
            AdRevenueReporter.reportAdValue(
                adLabel = StringCipher.decode("", ""),
                adUnit = controller.pendingAdId ?: "",
                adValue = adValue,
                responseInfo = controller.rewardedAd?.responseInfo?.loadedAdapterResponseInfo,
                extras = controller.rewardedAd?.responseInfo?.responseExtras
            )
        }
    }
}
