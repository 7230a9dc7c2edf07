/*
 * Receives the result of the interstitial load started by InterstitialAdWrapper.load() and updates
 * that wrapper. On success it stores the ad, marks it LOADED and reports the adapter category with
 * the elapsed time. On failure it clears the ad, returns the wrapper to IDLE so a new load can
 * start, and forwards the SDK error.
 */
package ads

import ad.core.ApiClient
import ad.core.TimerState
import app.device.AppLogger
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Handles load callbacks for the interstitial ad load lifecycle.
 */
internal class InterstitialLoadCallback(
    private val adWrapper: InterstitialAdWrapper
) : InterstitialAdLoadCallback() {

    override fun onAdLoaded(loadedAd: InterstitialAd) {
        adWrapper.interstitialAd = loadedAd
        adWrapper.timer?.cancel()
        adWrapper.setState(TimerState.LOADED)
        // An absent adapter class name is classified as an empty string.
        adWrapper.adapterName =
            AdRevenueReporter.classifyCategory(adWrapper.interstitialAd?.responseInfo?.mediationAdapterClassName ?: "")
        adWrapper.listener?.onAdLoaded(
            adWrapper.adapterName,
            ApiClient.toSeconds(System.currentTimeMillis() - adWrapper.loadTime)
        )
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        AppLogger.logDebugWithTag(AppLogger.tag, error.message)
        adWrapper.interstitialAd = null
        adWrapper.timer?.cancel()
        adWrapper.setState(TimerState.IDLE)
        adWrapper.listener?.onAdStateChanged(
            error.message,
            error.code,
            ApiClient.toSeconds(System.currentTimeMillis() - adWrapper.loadTime)
        )
    }
}
