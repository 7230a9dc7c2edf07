/*
 * Receives AdMob banner events for one BannerAd and mirrors them into its state and the
 * AdEventTracker callback. On load it records the mapped network name, marks the banner loaded,
 * cancels its timer and then calls onLoadFailed to display it; on failure or close it resets to
 * IDLE. Impressions report revenue one second later on the main handler, while clicks go through
 * reportImpression.
 */
package app.ads

import ad.display.AdEventTracker
import ad.display.AdState
import strings.StringDecoder
import app.util.ThreadUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import java.util.UUID

/**
 * Banner AdMob回调处理
 */
class BannerAdListener(
    val adCallback: AdEventTracker?,
    val bannerAdData: BannerAd
) : AdListener() {

    companion object {
        /**
         * Each call sends a new random UUID, and a null pendingAdId is replaced by a decoded
         * fallback.
         */
        fun reportImpression(data: BannerAd) {
            data.callback?.reportAdRevenue(
                data.errorMessage,
                data.mediationAdapter,
                data.bidPrice,
                StringDecoder.decode("", ""),
                data.pendingAdId ?: StringDecoder.decode("", ""),
                UUID.randomUUID().toString()
            )
        }
    }

    override fun onAdLoaded() {
        val responseInfo = bannerAdData.adView?.responseInfo
        // A missing adapter class name is mapped from an empty string.
        bannerAdData.mediationAdapter =
            AdRevenueReporter.mapNetworkName(responseInfo?.mediationAdapterClassName ?: "")
        bannerAdData.isLoaded = true
        bannerAdData.cancelTimer()
        bannerAdData.updateLoadState(AdState.LOADED)
        adCallback?.reportAdLoaded(bannerAdData.mediationAdapter, 0)
        bannerAdData.expireTime = System.currentTimeMillis()
        // Called with errorMessage as the ad id; an empty id or one not marked visible stops
        // before showing.
        bannerAdData.onLoadFailed(bannerAdData.errorMessage)
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        bannerAdData.isLoaded = false
        bannerAdData.cancelTimer()
        bannerAdData.updateLoadState(AdState.IDLE)
        adCallback?.reportAdStep(loadAdError.message, loadAdError.code, 0)
        bannerAdData.expireTime = System.currentTimeMillis()
    }

    override fun onAdImpression() {
        // The 1000 ms delay means bidPrice is read when the task runs, so a value set by the
        // paid-event hook within that second is included.
        ThreadUtils.mainHandler.postDelayed({
            Companion.reportImpression(bannerAdData)
        }, 1000)
    }

    override fun onAdOpened() {}

    override fun onAdClicked() {
        adCallback?.reportImpression(
            bannerAdData.errorMessage, bannerAdData.mediationAdapter, bannerAdData.bidPrice)
    }

    override fun onAdClosed() {
        // Clears isLoaded so that isLoading() reads false until the next onAdLoaded.
        bannerAdData.isLoaded = false
        bannerAdData.updateLoadState(AdState.IDLE)
    }
}
