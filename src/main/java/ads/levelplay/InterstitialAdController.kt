/*
 * Loads a LevelPlay interstitial for one ad id and shows it on the current activity once the SDK
 * reports it ready. load stores the id and tracker, drops empty ids and overlapping calls, and
 * marks the state LOADING. It then starts the SDK request on the main thread or, with no current
 * activity, resets to IDLE and reports error 30000001. onLoadFailed is the show step: it shows the
 * ad when isLoading finds it ready and otherwise reports error 10000003. impressionListener
 * forwards revenue only for impressions whose auction id matches auctionId.
 */
package ads.levelplay

import strings.StringDecoder
import ad.display.AdEventTracker
import ad.display.AdState
import ad.display.AdLoader2
import app.device.AppLogger
import app.util.ThreadUtils
import ad.show.SdkCore
import android.text.TextUtils
import ad.revenue.AdRevenueReporter
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * LevelPlay 插屏广告控制器
 */
class InterstitialAdController : AdLoader2() {

    /**
     * Replaced on every SDK request, and handed to a listener adapter that receives this
     * controller.
     */
    var interstitialAd: LevelPlayInterstitialAd? = null
    var impressionData: LevelPlayImpressionData? = null
    /**
     * Never assigned in this class; the listener keeps only impressions whose auction id equals
     * this value.
     */
    var auctionId: String? = null
    val impressionListener = LevelPlayImpressionDataListener { data ->
        if (data.auctionId == auctionId) {
            impressionData = data
            AdRevenueReporter.reportLevelPlayImpression(StringDecoder.decode("", ""), data)
        }
    }

    override fun load(adId: String, callback: AdEventTracker?) {
        pendingAdId = adId
        this.callback = callback
        if (adId?.isEmpty() == true) {
            AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", ""))
            return
        }
        // While a request is in flight, repeated calls, including retryLoad, are dropped so no
        // second SDK request starts.
        if (loadState === AdState.LOADING) {
            AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
            return
        }
        loadInBackground()
        loadState = AdState.LOADING
        expireTime = System.currentTimeMillis()
        val activity = SdkCore.currentActivityRef.get()
        if (activity != null) {
            ThreadUtils.runOnMain { loadLevelPlayInterstitial(adId) }
            if (this.callback != null) {
                this.callback!!.reportAdRequest()
            }
        } else {
            // Without an activity, cancelling the timer and returning to IDLE keeps the LOADING
            // guard from blocking the next load.
            cancelTimer()
            loadState = AdState.IDLE
            val errorCode = AdErrorCode.fromCode(30000001)
            if (this.callback != null) {
                this.callback!!.reportAdStep(errorCode.message, errorCode.code, 0)
            }
        }
    }

    /**
     * Replays the last load with the stored id and tracker, and does nothing before the first
     * load.
     */
    override fun retryLoad() {
        if (pendingAdId != null) {
            load(pendingAdId!!, callback)
        }
    }

    override fun onLoadFailed(adId: String) {
        if (TextUtils.isEmpty(adId)) {
            return
        }
        errorMessage = adId
        // Besides checking readiness, isLoading promotes loadState to LOADED.
        if (isLoading()) {
            val app = SdkCore.application
            val activity = SdkCore.currentActivityRef.get()
            if (activity != null) {
                if (interstitialAd != null) {
                    interstitialAd!!.showAd(activity)
                }
            }
        } else {
            if (callback != null) {
                callback!!.reportAdError(errorMessage, AdErrorCode.fromCode(10000003))
            }
        }
    }

    /**
     * Asks the SDK ad whether it is ready and sets LOADED when it is, but never moves the state
     * back when it is not.
     */
    override fun isLoading(): Boolean {
        var flag = false
        if (interstitialAd != null) {
            flag = interstitialAd!!.isAdReady
        }
        if (flag) {
            loadState = AdState.LOADED
        }
        return flag
    }

    /**
     * Removing before adding keeps repeated loads from registering impressionListener more than
     * once.
     */
    private fun loadLevelPlayInterstitial(adId: String) {
        LevelPlay.removeImpressionDataListener(impressionListener)
        LevelPlay.addImpressionDataListener(impressionListener)
        interstitialAd = LevelPlayInterstitialAd(adId)
        interstitialAd!!.setListener(InterstitialAdListenerAdapter(this))
        if (interstitialAd != null) {
            interstitialAd!!.loadAd()
        }
    }
}
