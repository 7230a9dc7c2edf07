/*
 * Loads and shows MAX rewarded ads in the same order as the app open adapter, but first it needs a
 * current activity from SdkCore. Without one, load fails at once: it cancels the timer, marks the
 * adapter FAILED, reports error 30000001 as a step with elapsed time 0, and requests no ad. Events
 * from MAX go to RewardedAdEventListener.
 */
package ads.adapter

import ad.display.AdEventTracker
import ad.display.AdState
import ad.display.AdLoader2
import ad.show.SdkCore
import strings.StringDecoder
import app.device.AppLogger
import app.util.ThreadUtils
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class RewardedAdapter : AdLoader2() {

    var rewarded = false

    var rewardedAd: MaxRewardedAd? = null

    override fun load(adUnitId: String, callback: AdEventTracker?) {
        pendingAdId = adUnitId
        this.callback = callback

        if (loadState == AdState.LOADING) {
            AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
            return
        }

        loadInBackground()
        updateLoadState(AdState.LOADING)
        expireTime = System.currentTimeMillis()

        // The activity is looked up after the state is already LOADING. The null branch must
        // therefore reset the state to FAILED, or every later load call would stop at the guard
        // above.
        var host = SdkCore.currentActivityRef.get()
        if (host == null) {
            cancelTimer()
            updateLoadState(AdState.FAILED)
            val error = AdErrorCode.fromCode(30000001)
            this.callback?.reportAdStep(error.message, error.code, 0)
        } else {
            rewardedAd = MaxRewardedAd.getInstance(adUnitId)
            rewardedAd?.setListener(RewardedAdEventListener(this))
            rewardedAd?.setRevenueListener { ad -> onRevenuePaid(this, ad) }
            ThreadUtils.runOnMain { requestAd(this) }
        }
    }

    override fun isLoading(): Boolean {
        return rewardedAd?.isReady == true
    }

    override fun onLoadFailed(adUnitId: String) {
        updateErrorMessage(adUnitId)
        if (isLoading()) {
            // The activity is read again at show time, and MAX receives whatever the reference
            // holds at that moment, which can be null.
            rewardedAd?.showAd(SdkCore.currentActivityRef.get())
        } else {
            callback?.reportAdError(errorMessage, AdErrorCode.fromCode(10000003))
        }
    }

    companion object {
        @JvmStatic
        fun requestAd(adapter: RewardedAdapter) {
            adapter.rewardedAd?.loadAd()
            adapter.callback?.reportAdRequest()
        }

        @JvmStatic
        fun onRevenuePaid(adapter: RewardedAdapter, ad: MaxAd) {
            adapter.bidPrice = ad.revenue
            MediationSdkBridge.trackAdRevenue(ad)
        }
    }
}
