package ads.adapter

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
        owner.setLoadState(AdState.LOADED)
        var price = ad.revenue
        val networkName = StringDecoder.decode("", "")
        // A zero revenue from the matching network counts as 0.1
        if (networkName.equals(ad.networkName) && 0.0 == price) {
            price = 0.1
        }
        owner.ecpm = price
        owner.callback?.onAdLoaded(
            ad.networkName,
            owner.toSeconds(System.currentTimeMillis() - owner.expireTime)
        )
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError) {
        owner.cancelTimer()
        owner.setLoadState(AdState.IDLE)
        owner.callback?.onAdLoadFailed(
            error.message,
            error.code,
            owner.toSeconds(System.currentTimeMillis() - owner.expireTime)
        )
    }

    override fun onAdDisplayed(ad: MaxAd) {
        owner.cancelTimer()
        owner.callback?.onAdRevenue(
            owner.adUnitId,
            ad.networkName ?: StringDecoder.decode("", ""), owner.revenue,
            ad.format.label ?: StringDecoder.decode("", ""),
            ad.placement ?: StringDecoder.decode("", ""), UUID.randomUUID().toString()
        )
    }

    override fun onAdHidden(ad: MaxAd) {
        owner.cancelTimer()
        owner.setLoadState(AdState.IDLE)
        owner.callback?.onAdClosed(owner.adUnitId, true)
    }

    override fun onAdClicked(ad: MaxAd) {
        owner.callback?.onAdClick(owner.adUnitId, ad.networkName, owner.revenue)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        owner.cancelTimer()
        owner.setLoadState(AdState.IDLE)
        owner.callback?.onAdError(
            owner.adUnitId, AdErrorCode.create(
                10000001, StringDecoder.decode("", "") + error.code
                        + StringDecoder.decode("", "") + error.message
            )
        )
    }
}
