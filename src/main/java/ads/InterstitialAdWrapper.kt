/*
 * Wraps one Google interstitial ad for a mediation layer: load() requests an ad and hands the
 * result to InterstitialLoadCallback, which stores it in interstitialAd, and show() attaches a
 * paid-event listener and an InterstitialShowCallback before displaying it. Both callbacks share
 * this wrapper's state (interstitialAd, timer, state, listener, loadTime, adapterName, floorPrice)
 * and move it between LOADING, LOADED and IDLE. show() displays only after a load has filled
 * interstitialAd, and dismissal or a show failure clears it again.
 */
package ads

import ad.callbacks.AppHolder
import ad.core.AdReportTracker
import ad.core.BaseAdWrapper
import ad.core.TimerState
import ad.revenue.AdEventTracker
import ad.text.DataMapper
import app.device.AppLogger
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * Facade encapsulating the full lifecycle of an interstitial ad:
 * load orchestration, paid-event revenue tracking, and fullscreen display.
 *
 * Listener callbacks are delegated to sub-routines in the same package.
 */
class InterstitialAdWrapper : BaseAdWrapper() {

    /**
     * Set by the load callback and cleared by the show callback; its nullness is all isLoaded()
     * checks.
     */
    var interstitialAd: InterstitialAd? = null
    var adapterName = ""

    override fun load(slotId: String, listener: AdReportTracker?) {
        pendingAdId = slotId
        this.listener = listener

        // The slot id and listener above are already replaced even when a load in progress makes
        // this call return early.
        if (state == TimerState.LOADING) {
            AppLogger.logDebugWithTag(
                AppLogger.tag,
                DataMapper.parseJson(data = "", decryptionKey = "")
            )
            return
        }

        resetTimer()
        setState(TimerState.LOADING)
        // Start time for the elapsed time that both load callbacks report.
        loadTime = System.currentTimeMillis()

        val currentActivity = AppHolder.currentActivity.get()
        if (currentActivity != null) {
            InterstitialAd.load(
                currentActivity,
                slotId,
                AdRequest.Builder().build(),
                InterstitialLoadCallback(this)
            )
            listener?.onAdLoadStarted()
        } else {
            // Without an activity no request is made, so the wrapper goes back to IDLE and reports
            // an elapsed time of zero.
            timer?.cancel()
            setState(TimerState.IDLE)
            val errCode = AdErrorCode.fromCode(30000001)
            this.listener?.onAdStateChanged(errCode.message, errCode.code, 0)
        }
    }

    override fun show(slotId: String) {
        bindAdId(slotId)
        val currentActivity = AppHolder.currentActivity.get()

        if (isLoaded() && currentActivity != null) {
            // Listeners are attached before show() so paid, impression and dismissal events from
            // this display reach the wrapper.
            interstitialAd?.setOnPaidEventListener { adValue ->
                onPaidEvent(this, adValue)
            }
            interstitialAd?.fullScreenContentCallback = InterstitialShowCallback(this)
            interstitialAd?.show(currentActivity)
        } else {
            listener?.onAdError(
                slotId = adUnitId,
                error = AdErrorCode.fromCode(10000003)
            )
        }
    }

    override fun isLoaded(): Boolean = interstitialAd != null

    
    companion object {

        fun onPaidEvent(adWrapper: InterstitialAdWrapper, adValue: AdValue) {
            // Converts micros to currency units, e.g. 2,500,000 micros becomes 2.5; the click and
            // revenue callbacks later read this value.
            adWrapper.floorPrice = adValue.valueMicros / 1000000.0
            AppLogger.logDebugWithTag(
                AppLogger.tag,
                DataMapper.parseJson(data = "", decryptionKey = "")
                        + adWrapper.floorPrice
            )
            AdRevenueReporter.logAdRevenue(adValue)
            AdEventTracker.reportAdValue(
                pattern = DataMapper.parseJson(data = "", decryptionKey = ""),
                adUnitId = adWrapper.pendingAdId ?: "",
                value = adValue,
                adapterResponseInfo = adWrapper.interstitialAd?.responseInfo?.loadedAdapterResponseInfo,
                responseExtras = adWrapper.interstitialAd?.responseInfo?.responseExtras
            )
        }
    }
}
