/*
 * Loads and shows one app open ad through the Google Mobile Ads SDK, using the load state, timer,
 * callback and price that AdLoader2 holds. load sets the state to LOADING, records the start time
 * in expireTime and passes an AppOpenLoadCallback to AppOpenAd.load, which stores the loaded ad
 * back into appOpenAd. onLoadFailed then shows that stored ad with AppOpenContentCallback
 * attached. trackRevenue turns each paid event into bidPrice. The ad must have loaded before
 * onLoadFailed is called, or it reports an error instead of showing.
 */
package app.ads

import ad.display.AdEventTracker
import ad.display.AdState
import ad.display.AdLoader2
import ad.show.SdkCore
import android.app.Activity
import android.app.Application
import app.device.AppLogger
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.appopen.AppOpenAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class AppOpenAdWrapper : AdLoader2() {

    /**
     * Set by AppOpenLoadCallback when a load succeeds and cleared by AppOpenContentCallback when
     * the ad is dismissed or fails to show.
     */
    var appOpenAd: AppOpenAd? = null
    /**
     * Mapped network name of the adapter that filled the ad; empty until a load succeeds.
     */
    var adapterName = ""

    /**
     * True whenever an ad is held, not while a request is pending; onLoadFailed uses it to decide
     * whether there is anything to show.
     */
    override fun isLoading(): Boolean {
        return appOpenAd != null
    }

    override fun load(adUnitId: String, callback: AdEventTracker?) {
        // Unit id and tracker are stored before the LOADING check, so a repeated call replaces the
        // tracker of the pending request.
        pendingAdId = adUnitId
        this.callback = callback

        // A load is already in progress
        if (loadState == AdState.LOADING) {
            AppLogger.logDebug(
                AppLogger.TAG,
                com.app.libManage.StringDecoder.decode("", "")
            )
            return
        }

        loadInBackground()
        updateLoadState(AdState.LOADING)
        // Start time for the elapsed time that AppOpenLoadCallback reports on success or failure.
        expireTime = System.currentTimeMillis()
        val activity: Activity? = SdkCore.currentActivityRef.get()
        if (activity != null) {
            AppOpenAd.load(
                activity, adUnitId, AdRequest.Builder().build(),
                AppOpenLoadCallback(this)
            )
            if (callback != null) {
                callback.reportAdRequest()
            }
        } else {
            // With no current activity no request is made; the state goes straight to FAILED, so a
            // later load is not blocked, and error 30000001 is reported with zero elapsed time.
            cancelTimer()
            updateLoadState(AdState.FAILED)
            val fromCode: AdErrorCode = AdErrorCode.fromCode(30000001)
            this.callback?.reportAdStep(
                fromCode.message,
                fromCode.code,
                0
            )
        }
    }

    override fun onLoadFailed(adUnitId: String) {
        updateErrorMessage(adUnitId)

        val application: Application = SdkCore.application
        val activity: Activity? = SdkCore.currentActivityRef.get()

        // Showing is abandoned with error 10000003 when no ad is held or no activity is current.
        if (!isLoading() || activity == null) {
            callback?.reportAdError(errorMessage, AdErrorCode.fromCode(10000003))
            return
        }

        // Listeners are attached just before show so that paid and full screen events reach this
        // wrapper.
        appOpenAd?.setOnPaidEventListener { adValue -> trackRevenue(this, adValue) }
        appOpenAd?.setFullScreenContentCallback(
            AppOpenContentCallback(this)
        )
        appOpenAd?.show(activity)
    }

    companion object {
        fun trackRevenue(
            adWrapper: AppOpenAdWrapper,
            adValue: AdValue
        ) {
            // Converts micros to currency units, e.g. 2,500,000 micros gives a bidPrice of 2.5.
            adWrapper.bidPrice = adValue.getValueMicros() / 1000000.0
            AppLogger.logDebug(
                AppLogger.TAG,
                com.app.libManage.StringDecoder.decode(
                    "",
                    ""
                ) + adWrapper.bidPrice
            )
            AdRevenueReporter.logAdValue(adValue)
            // pendingAdId falls back to an empty string, and the adapter response info and extras
            // are null when no ad is held.
            ad.revenue.AdRevenueReporter.reportAdValue(com.app.libManage.StringDecoder.decode("", ""), adWrapper.pendingAdId ?: "", adValue,
                adWrapper.appOpenAd?.responseInfo?.loadedAdapterResponseInfo, adWrapper.appOpenAd?.responseInfo?.responseExtras)
        }
    }
}
