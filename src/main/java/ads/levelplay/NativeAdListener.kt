/*
 * Relays native ad callbacks from the mediation SDK into a NativeAdController and an optional
 * AdEventTracker. Each callback first updates the controller's timer, load state, auction id or
 * prices, and then reports to the tracker when one is present. Elapsed load times are measured
 * from the controller's expireTime, and a reported impression ends by starting the controller's
 * refresh.
 */
package ads.levelplay

import strings.StringDecoder
import ad.display.AdEventTracker
import ad.display.AdLoader2
import ad.display.AdState
import ad.display.NativeAd2
import app.device.AppLogger
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import java.util.UUID

class NativeAdListener(val listener: AdEventTracker?, val adState: NativeAdController) : LevelPlayNativeAdListener {

    /**
     * Clicks are forwarded to the tracker's reportImpression with the controller's current
     * bidPrice, which onAdImpression sets.
     */
    override fun onAdClicked(ad: LevelPlayNativeAd?, adInfo: AdInfo?) {
        if (listener != null) listener.reportImpression(
            adState.errorMessage,
            adInfo?.adNetwork ?: StringDecoder.decode("", ""),
            adState.bidPrice
        )
    }

    override fun onAdLoadFailed(ad: LevelPlayNativeAd?, error: IronSourceError?) {
        AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
        // Stops the controller's timer and returns it to IDLE before reporting; a null error is
        // reported with code 0.
        adState.cancelTimer()
        adState.updateLoadState(AdState.IDLE)
        if (listener != null) listener.reportAdStep(
            error?.errorMessage ?: StringDecoder.decode("", ""),
            if (error != null) error.errorCode else 0,
            AdLoader2.toSeconds(System.currentTimeMillis() - adState.expireTime)
        )
    }

    override fun onAdLoaded(ad: LevelPlayNativeAd?, adInfo: AdInfo?) {
        adState.auctionId = if (adInfo != null) adInfo.auctionId else null
        adState.loadedAd = ad
        adState.cancelTimer()
        adState.updateLoadState(AdState.LOADED)
        // A null adInfo starts the price at 0.0.
        var price = if (adInfo != null) adInfo.revenue else 0.0
        // Fall back to the floor price when this network reports zero revenue
        if (StringDecoder.decode("", "") == (if (adInfo != null) adInfo.adNetwork else null) && 0.0 == price) price = NativeAd2.getFloorPrice()
        // For example, revenue 0.0 from the matching network stores NativeAd2.getFloorPrice(),
        // while revenue 0.4 is stored as 0.4.
        adState.ecpm = price
        if (listener != null) listener.reportAdLoaded(
            adInfo?.adNetwork ?: StringDecoder.decode("", ""),
            AdLoader2.toSeconds(System.currentTimeMillis() - adState.expireTime)
        )
        // When ready2 is set at load time it is cleared first, so onLoadFailed is called with
        // errorMessage only once for each time the flag is set.
        if (adState.ready2) {
            adState.ready2 = false
            adState.onLoadFailed(adState.errorMessage)
        }
    }

    override fun onAdImpression(ad: LevelPlayNativeAd?, adInfo: AdInfo?) {
        // Revenue from impressionData takes precedence over adInfo's revenue, and 0.0 is used when
        // both are missing.
        adState.bidPrice = adState.impressionData?.revenue ?: adInfo?.revenue ?: 0.0
        // A missing auction id is replaced by a fresh random UUID, so every revenue report carries
        // one.
        if (listener != null) listener.reportAdRevenue(
            adState.errorMessage,
            adInfo?.adNetwork ?: StringDecoder.decode("", ""),
            adState.bidPrice,
            StringDecoder.decode("", ""),
            adInfo?.instanceName ?: StringDecoder.decode("", ""),
            adInfo?.auctionId ?: UUID.randomUUID().toString()
        )
        adState.startRefresh()
    }
}
