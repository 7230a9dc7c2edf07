/*
 * Wraps a LevelPlay interstitial ad with the same load protocol as the banner wrapper. loadAd
 * stores the unit id and listener, rejects empty ids and loads already in progress, starts the
 * timeout, moves the state to LOADING, and on the main thread creates a fresh
 * LevelPlayInterstitialAd whose events go to InterstitialListener. Readiness comes straight from
 * the SDK object, and show presents the ad on the current activity. Impression data is kept and
 * reported only when its auction id matches lastAuctionId.
 */
package app.ads.levelplay

import strings.StringDecoder
import ad.callbacks.SdkCore
import ad.core.AdReportTracker
import ad.core.AdState
import ad.core.BaseAdWrapper
import app.device.AppExecutor
import app.device.AppLogger
import ad.revenue.AdRevenueReporter
import android.text.TextUtils
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * IronSource (LevelPlay) 插屏广告封装。
 */
class LevelPlayInterstitial : BaseAdWrapper() {

    var interstitialAd: LevelPlayInterstitialAd? = null
    var impressionData: LevelPlayImpressionData? = null
    var lastAuctionId: String? = null

    /**
     * Reusing one listener object lets the remove-then-add in loadAd keep exactly one
     * registration.
     */
    val impressionListener = LevelPlayImpressionDataListener { data ->
        if (data.auctionId == lastAuctionId) {
            impressionData = data
            AdRevenueReporter.reportLevelPlayImpression(
                StringDecoder.decode("", ""), data
            )
        }
    }

    /**
     * A null ad object counts as not ready; a true result also moves the state to READY.
     */
    override fun isAdReady(): Boolean {
        val loaded = interstitialAd?.isAdReady == true
        if (loaded) setState(AdState.READY)
        return loaded
    }

    override fun loadAd(adUnitId: String, listener: AdReportTracker?) {
        this.pendingAdId = adUnitId
        this.listener = listener

        if (adUnitId.isEmpty()) {
            AppLogger.logErrorWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return
        }
        // A second call while loading returns early, so the timeout and the ad object are not
        // replaced.
        if (state == AdState.LOADING) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return
        }

        startTimeout()
        setState(AdState.LOADING)
        loadTime = System.currentTimeMillis()

        val activity = SdkCore.currentActivity.get()
        if (activity == null) {
            // Cancelling the timer and returning to IDLE lets a later call pass the LOADING guard;
            // the listener receives error 30000001.
            timerFuture?.cancel()
            setState(AdState.IDLE)
            val err = AdErrorCode.fromCode(30000001)
            listener?.onAdStateChanged(err.message, err.code, 0)
            return
        }

        AppExecutor.runOnMainThread {
            LevelPlay.removeImpressionDataListener(impressionListener)
            LevelPlay.addImpressionDataListener(impressionListener)

            // Each load builds a new ad object, and its listener is bound to this wrapper.
            interstitialAd = LevelPlayInterstitialAd(adUnitId)
            interstitialAd!!.setListener(InterstitialListener(this))
            interstitialAd?.loadAd()
        }
        // Called right after the main-thread block is posted, so it can run before the ad object
        // exists.
        listener?.trackAdState()
    }

    override fun reload() {
        val id = pendingAdId ?: return
        loadAd(id, listener)
    }

    override fun show(adUnitId: String) {
        // An empty id is ignored silently, with no error callback.
        if (TextUtils.isEmpty(adUnitId)) return
        setAdUnitId(adUnitId)

        // If the ad is not ready, the listener receives error 10000003; if it is ready but no
        // activity is available, nothing is shown and no callback is made.
        if (isAdReady()) {
            val app = SdkCore.application
            val activity = SdkCore.currentActivity.get()
            if (activity != null && interstitialAd != null) {
                interstitialAd!!.showAd(activity)
            }
        } else {
            listener?.onAdError(adUnit, AdErrorCode.fromCode(10000003))
        }
    }
}
