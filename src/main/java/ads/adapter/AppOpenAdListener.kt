/*
 * Receives MAX lifecycle events for one AppOpenAdapter and turns each one into a state change on
 * the adapter plus a report to its callback. Every outcome except a click cancels the adapter's
 * timer. A successful load sets LOADED and stores the eCPM, while a load failure, a display
 * failure and closing the ad all set FAILED. Load reports pass the time since the adapter's
 * expireTime, which load sets when loading starts, so load must run before these events arrive.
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

class AppOpenAdListener(
    val adapter: AppOpenAdapter
) : MaxAdListener {

    override fun onAdClicked(ad: MaxAd) {
        adapter.callback?.reportImpression(
            adapter.errorMessage,
            ad.networkName,
            adapter.bidPrice
        )
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        adapter.cancelTimer()
        adapter.updateLoadState(AdState.FAILED)
        adapter.callback?.reportAdError(
            adapter.errorMessage,
            AdErrorCode.create(
                10000001,
                StringDecoder.decode("", "") + error.code + StringDecoder.decode("", "") + error.message
            )
        )
    }

    override fun onAdDisplayed(ad: MaxAd) {
        adapter.cancelTimer()
        adapter.callback?.reportAdRevenue(
            adapter.errorMessage,
            ad.networkName ?: StringDecoder.decode("", ""),
            adapter.bidPrice,
            ad.format.label ?: StringDecoder.decode("", ""),
            ad.placement ?: StringDecoder.decode("", ""),
            UUID.randomUUID().toString()
        )
    }

    /**
     * Setting FAILED after the ad closes moves the adapter out of LOADED, so the next load call
     * passes its LOADING guard and fetches a fresh ad.
     */
    override fun onAdHidden(ad: MaxAd) {
        adapter.cancelTimer()
        adapter.updateLoadState(AdState.FAILED)
        adapter.callback?.reportAdClosed(adapter.errorMessage, true)
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError) {
        adapter.cancelTimer()
        adapter.updateLoadState(AdState.FAILED)
        // A load failure goes through reportAdStep with the elapsed load time. reportAdError is
        // used only for display failures.
        adapter.callback?.reportAdStep(
            error.message,
            error.code,
            AdLoader2.toSeconds(System.currentTimeMillis() - adapter.expireTime)
        )
    }

    override fun onAdLoaded(ad: MaxAd) {
        adapter.cancelTimer()
        adapter.updateLoadState(AdState.LOADED)
        val revenue = ad.revenue
        // A zero revenue from the matched network is counted as 0.1
        adapter.ecpm =
            if (StringDecoder.decode("", "") == ad.networkName && 0.0 == revenue) 0.1 else revenue
        adapter.callback?.reportAdLoaded(
            ad.networkName,
            AdLoader2.toSeconds(System.currentTimeMillis() - adapter.expireTime)
        )
    }
}
