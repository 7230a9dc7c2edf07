/*
 * Relays MAX native ad callbacks into the owning NativeAdManager's state and an optional
 * AdEventTracker. Load success and load failure both stop the owner's timer before setting the
 * load state. Both report time elapsed since owner.expireTime, passed through AdLoader2.toSeconds.
 * An expired ad makes the owner load again.
 */
package ads.adapter

import ad.display.AdEventTracker
import ad.display.AdLoader2
import ad.display.AdState
import ad.display.NativeAd2
import ad.show.ContextKeyResolver
import strings.StringDecoder as MessageFormatter
import strings.StringDecoder
import app.device.AppLogger
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView

internal class NativeAdEventListener(
    private val owner: NativeAdManager,
    private val callback: AdEventTracker?,
) : MaxNativeAdListener() {

    override fun onNativeAdClicked(ad: MaxAd) {
        callback?.reportImpression(owner.errorMessage, ad.networkName, owner.bidPrice)
    }

    override fun onNativeAdExpired(ad: MaxAd) {
        AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
        owner.retryLoad()
    }

    override fun onNativeAdLoadFailed(adUnitId: String?, error: MaxError) {
        ContextKeyResolver.resolveContextKey("", "", adUnitId, "", "")
        owner.cancelTimer()
        owner.updateLoadState(AdState.FAILED)
        // Elapsed milliseconds since owner.expireTime; for example, expireTime 1500 ms ago passes
        // 1500 to toSeconds.
        callback?.reportAdStep(error.message, error.code, AdLoader2.toSeconds(System.currentTimeMillis() - owner.expireTime))
    }

    override fun onNativeAdLoaded(view: MaxNativeAdView?, ad: MaxAd) {
        // Destroys the ad already held before replacing it, so only the newest ad is kept; nothing
        // happens when either adLoader or loadedAd is null.
        owner.loadedAd?.let { old -> owner.adLoader?.destroy(old) }
        owner.loadedAd = ad
        owner.nativeAdView = view
        owner.cancelTimer()
        owner.updateLoadState(AdState.LOADED)

        var revenue = ad.revenue
        // Falls back to a floor price when this network reports no revenue
        if (StringDecoder.decode("", "") == ad.networkName && 0.0 == revenue) {
            revenue = NativeAd2.getFloorPrice()
        }
        // ecpm receives either the reported revenue or the floor price substituted above.
        owner.ecpm = revenue
        callback?.reportAdLoaded(ad.networkName, AdLoader2.toSeconds(System.currentTimeMillis() - owner.expireTime))

        // ready2 acts as a one-shot flag: it is cleared before owner.onLoadFailed runs, so the
        // next load only logs.
        if (owner.ready2) {
            owner.ready2 = false
            owner.onLoadFailed(owner.errorMessage)
        } else {
            AppLogger.logDebug(AppLogger.TAG, MessageFormatter.format("", "", StringBuilder(StringDecoder.decode("", "")).append(owner.errorMessage)))
        }
    }
}
