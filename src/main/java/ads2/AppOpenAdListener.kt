/*
 * Relays MAX callbacks for an app-open ad back to its AppOpenAdProvider. Each callback except the
 * click cancels the provider's timeout timer. Load, hide and failure callbacks also set the
 * provider's state, and the non-LOADING states let a later loadAd call start again. Results go to
 * the provider's listener when one is set, with load latency taken from provider.loadTime through
 * AdLoader2.toSeconds. Display and click only report tracking data and leave the state untouched.
 */
package ads2

import ad.core.AdLoader2
import ad.core.AdState
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import util.StringDecoder
import java.util.UUID

/**
 * 应用开屏广告监听器
 */
class AppOpenAdListener(
    @JvmField val provider: AppOpenAdProvider
) : MaxAdListener {

    override fun onAdLoaded(ad: MaxAd) {
        // Cancelling first stops the timeout armed in loadAd from firing after the load has
        // already completed.
        provider.timer?.cancel()
        provider.setState(AdState.LOADED)

        // A zero revenue from the matching network is counted as 0.1
        provider.ecpm = ad.revenue
        // Since ecpm is assigned the raw revenue first, any other network or any nonzero revenue
        // keeps that value; for example, 0.0 from a different network stays 0.0.
        if (StringDecoder.decode("", "") == ad.networkName && 0.0 == ad.revenue) {
            provider.ecpm = 0.1
        }

        // Latency runs from the loadTime stamped in loadAd just before the load request was
        // issued.
        provider.listener?.onAdLoaded(
            ad.networkName,
            AdLoader2.toSeconds(System.currentTimeMillis() - provider.loadTime)
        )
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError) {
        provider.timer?.cancel()
        // Returning to IDLE lets the next loadAd get past its LOADING guard and retry.
        provider.setState(AdState.IDLE)

        provider.listener?.onAdStateChanged(
            error.message,
            error.code,
            AdLoader2.toSeconds(System.currentTimeMillis() - provider.loadTime)
        )
    }

    override fun onAdDisplayed(ad: MaxAd) {
        provider.timer?.cancel()

        // A new random UUID is made for every impression, so repeated displays report distinct
        // ids; a null network name, format label or placement falls back to a StringDecoder
        // result.
        provider.listener?.trackAdResult(
            provider.adUnit,
            ad.networkName ?: StringDecoder.decode("", ""),
            provider.floorPrice,
            ad.format.label ?: StringDecoder.decode("", ""),
            ad.placement ?: StringDecoder.decode("", ""),
            UUID.randomUUID().toString()
        )
    }

    override fun onAdHidden(ad: MaxAd) {
        provider.timer?.cancel()
        // Hiding ends this ad, so the state goes back to IDLE and onAdFinished reports true.
        provider.setState(AdState.IDLE)
        provider.listener?.onAdFinished(provider.adUnit, true)
    }

    override fun onAdClicked(ad: MaxAd) {
        provider.listener?.trackAdEvent(
            provider.adUnit,
            ad.networkName,
            provider.floorPrice
        )
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        provider.timer?.cancel()
        provider.setState(AdState.IDLE)

        // The code is always 10000001, and the message joins the MAX error code and message around
        // decoded strings.
        provider.listener?.onAdError(
            provider.adUnit,
            AdErrorCode.create(
                10000001,
                "${StringDecoder.decode("", "")}${error.code}${StringDecoder.decode("", "")}${error.message}"
            )
        )
    }
}
