/*
 * Turns MAX full-screen ad events into state changes on the owning wrapper and into reports to its
 * optional callback. Every event except a click first cancels the owner's timer. A successful load
 * sets LOADED and stores an eCPM, while a failed load, a hide or a failed display returns the
 * state to IDLE. Elapsed times are measured from owner.expireTime, so that field has to hold the
 * request start.
 */
package ads.adapter

import ad.display.AdLoader2
import ad.display.AdState
import strings.StringDecoder
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import java.util.UUID

/** Forwards MAX load and display events of an [InterstitialAdWrapper] to its callback. */
class NativeAdListener(val owner: InterstitialAdWrapper) : MaxAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        owner.cancelTimer()
        owner.updateLoadState(AdState.LOADED)
        // The revenue is copied into a var so that the zero case below can replace it before it is
        // stored as owner.ecpm.
        var price = ad.revenue
        val networkName = StringDecoder.decode("", "")
        // A zero revenue from the matching network counts as 0.1
        if (networkName.equals(ad.networkName) && 0.0 == price) {
            price = 0.1
        }
        owner.ecpm = price
        // Load latency is the current time minus owner.expireTime in milliseconds, passed through
        // AdLoader2.toSeconds.
        owner.callback?.reportAdLoaded(
            ad.networkName,
            AdLoader2.toSeconds(System.currentTimeMillis() - owner.expireTime)
        )
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError) {
        owner.cancelTimer()
        owner.updateLoadState(AdState.IDLE)
        owner.callback?.reportAdStep(
            error.message,
            error.code,
            AdLoader2.toSeconds(System.currentTimeMillis() - owner.expireTime)
        )
    }

    override fun onAdDisplayed(ad: MaxAd) {
        owner.cancelTimer()
        // Each display gets its own random UUID as an impression id. A null network name, format
        // label or placement falls back to a decoded default.
        owner.callback?.reportAdRevenue(
            owner.errorMessage,
            ad.networkName ?: StringDecoder.decode("", ""), owner.bidPrice,
            ad.format.label ?: StringDecoder.decode("", ""),
            ad.placement ?: StringDecoder.decode("", ""), UUID.randomUUID().toString()
        )
    }

    override fun onAdHidden(ad: MaxAd) {
        owner.cancelTimer()
        owner.updateLoadState(AdState.IDLE)
        owner.callback?.reportAdClosed(owner.errorMessage, true)
    }

    override fun onAdClicked(ad: MaxAd) {
        owner.callback?.reportImpression(owner.errorMessage, ad.networkName, owner.bidPrice)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        owner.cancelTimer()
        owner.updateLoadState(AdState.IDLE)
        // The error code 10000001 is fixed, and the MAX code and message are folded into the
        // message text.
        owner.callback?.reportAdError(
            owner.errorMessage, AdErrorCode.create(
                10000001, StringDecoder.decode("", "") + error.code
                        + StringDecoder.decode("", "") + error.message
            )
        )
    }
}
