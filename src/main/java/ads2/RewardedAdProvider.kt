/*
 * Loads and shows a MAX rewarded ad for RewardedBaseController, following the same path as the
 * app-open provider. An accepted loadAd arms the timeout, marks LOADING, attaches listeners and
 * requests the load on the main thread. It also needs an Activity from SdkCore.activityRef.
 * Without one, the attempt is rolled back at once and no SDK request is made.
 */
package ads2

import ad.callbacks.SdkCore
import ad.core.AdReportTracker
import ad.core.AdState
import ad.core.RewardedBaseController
import ad.revenue.AdRevenueReporter
import app.device.AppExecutor
import app.device.AppLogger
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import util.StringDecoder

/**
 * 激励视频广告提供器
 */
class RewardedAdProvider : RewardedBaseController() {

    /**
     * Null until a load gets past the activity check, so isAdReady stays false until then.
     */
    @JvmField
    var rewardedAd: MaxRewardedAd? = null

    override fun isAdReady(): Boolean {
        return rewardedAd?.isReady == true
    }

    override fun loadAd(adUnitId: String, listener: AdReportTracker?) {
        pendingAdId = adUnitId
        this.listener = listener

        // Callers made during a load only update pendingAdId and listener; they start no second
        // request.
        if (state == AdState.LOADING) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return
        }

        startTimeout()
        setState(AdState.LOADING)
        loadTime = System.currentTimeMillis()

        val activity = SdkCore.activityRef.get()
        // The timer and the LOADING state set just above are undone here, so a later loadAd can
        // retry. Error 30000001 is reported with a latency of 0.
        if (activity == null) {
            timer?.cancel()
            setState(AdState.IDLE)
            val error = AdErrorCode.fromCode(30000001)
            this.listener?.onAdStateChanged(error.message, error.code, 0)
            return
        }

        // pendingAdId was just set to adUnitId, so this fetches the ad for the requested unit.
        rewardedAd = MaxRewardedAd.getInstance(pendingAdId)
        rewardedAd?.setListener(RewardedAdListener(this))
        rewardedAd?.setRevenueListener { maxAd -> reportRevenue(maxAd) }

        AppExecutor.runOnMainThread { reloadAd() }
    }

    override fun bindAdId(adUnitId: String) {
        setAdUnit(adUnitId)
        if (isAdReady()) {
            // The activity is read again at show time, so it can differ from the one present
            // during the load.
            rewardedAd?.showAd(SdkCore.activityRef.get())
        } else {
            listener?.onAdError(adUnit, AdErrorCode.fromCode(10000003))
        }
    }

    private fun reportRevenue(ad: MaxAd) {
        // Revenue is stored in floorPrice, which the listener reads for later tracking.
        floorPrice = ad.revenue
        AdSdkManager.trackRevenueToFirebase(ad)
        AdRevenueReporter.reportMaxAd(StringDecoder.decode("", ""), ad)
    }

    private fun reloadAd() {
        // The state is reported to the listener right after the load request is issued, before any
        // load result arrives.
        rewardedAd?.loadAd()
        listener?.trackAdState()
    }
}
