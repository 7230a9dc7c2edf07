/*
 * Receives AppLovin MAX native ad callbacks and writes their results into shared NativeAdManager
 * fields (pendingAd, customAdView, timer, state, ecpm) before reporting to the optional
 * AdReportTracker. A successful load destroys the previously held ad, keeps the new one, stops the
 * timeout timer and stores an eCPM. It then either runs a scheduled reload or logs. Load failures
 * and clicks are only reported, and expiry asks the manager to reload.
 */
package ads2

import ad.callbacks.StringBuilderResolver
import ad.core.AdReportTracker
import ad.core.AdState
import ad.core.ApiClient
import ad.core.NativeAd2
import ad.util.StringDecoder
import app.device.AppLogger
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView

/**
 * Listener for AppLovin MAX native ad events.
 *
 * Delegates all event handling back to [NativeAdManager] and [AdReportTracker].
 */
class NativeAdEventListener(
    val manager: NativeAdManager,
    val callback: AdReportTracker?
) : MaxNativeAdListener() {

    override fun onNativeAdLoaded(adView: MaxNativeAdView?, ad: MaxAd) {
        // Clean up any previous pending ad
        manager.pendingAd?.let { manager.nativeAdLoader?.destroy(it) }
        manager.pendingAd = ad
        manager.customAdView = adView

        // The timeout timer is no longer needed once an ad has arrived, so it is stopped before
        // the state becomes LOADED.
        manager.timer?.cancel()
        manager.setState(AdState.LOADED)

        var newEcpm = ad.revenue
        // Fall back to the eCPM threshold when this network reports zero revenue
        if (StringDecoder.decode("", "") == ad.networkName &&
            0.0 == ad.revenue
        ) {
            // For example, revenue 0.0 from the matching network stores getEcpmThreshold()
            // instead, while a nonzero revenue such as 0.02 is kept as is.
            newEcpm = NativeAd2.getEcpmThreshold()
        }
        manager.ecpm = newEcpm

        // Latency is measured from manager.loadTime, so that field has to hold the load start time
        // for this figure to be meaningful.
        callback?.onAdLoaded(ad.networkName, ApiClient.toSeconds(System.currentTimeMillis() - manager.loadTime))

        // Auto-reload if scheduled
        if (manager.reloadPending) {
            // The flag is cleared before bindAdId, so each scheduled reload runs only once.
            manager.reloadPending = false
            manager.bindAdId(manager.adUnit)
        } else {
            AppLogger.logDebugWithTag(AppLogger.tag, StringBuilderResolver.buildString("", "", StringBuilder().append(StringDecoder.decode("", "")).append(manager.adUnit)))
        }
    }

    override fun onNativeAdLoadFailed(unitId: String?, error: MaxError) {
        manager.timer?.cancel()
        // A failure puts the manager back to IDLE and reports the MAX error message, code and
        // elapsed seconds.
        manager.setState(AdState.IDLE)

        callback?.onAdStateChanged(error.message, error.code, ApiClient.toSeconds(System.currentTimeMillis() - manager.loadTime))
    }

    override fun onNativeAdClicked(ad: MaxAd) {
        // Clicks report the manager's floorPrice, not the eCPM stored on load.
        callback?.trackAdEvent(manager.adUnit, ad.networkName, manager.floorPrice)
    }

    override fun onNativeAdExpired(ad: MaxAd) {
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
        manager.reload()
    }
}
