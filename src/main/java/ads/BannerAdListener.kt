/*
 * Turns AdView lifecycle callbacks into updates of the shared BannerAd fields (loaded, state,
 * timer, loadTime, mediationAdapter) and reports them to the AdReportTracker. A successful load
 * immediately calls bindAdId, so the banner is shown as soon as it arrives.
 */
package ads

import ad.core.AdReportTracker
import ad.core.AdState
import app.device.AppExecutor
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import util.StringDecoder
import java.util.UUID

class BannerAdListener(
    private val callback: AdReportTracker?,
    private val banner: BannerAd
) : AdListener() {
    override fun onAdLoaded() {
        // An empty class name is classified when the response info is absent.
        banner.mediationAdapter = AdRevenueReporter.classifyCategory(
            banner.adView?.responseInfo?.mediationAdapterClassName ?: ""
        )
        banner.loaded = true
        banner.timer?.cancel()
        banner.setState(AdState.LOADED)
        callback?.onAdLoaded(banner.mediationAdapter, 0)
        banner.loadTime = System.currentTimeMillis()
        // bindAdId rechecks AdShowManager.bannerLoaded, so the banner appears only if that flag is
        // set for this unit.
        banner.bindAdId(banner.adUnit)
    }
    override fun onAdFailedToLoad(e: LoadAdError) {
        banner.loaded = false
        banner.timer?.cancel()
        banner.setState(AdState.IDLE)
        callback?.onAdStateChanged(e.message, e.code, 0)
        banner.loadTime = System.currentTimeMillis()
    }
    override fun onAdImpression() {
        // 广告生命周期完成，上报展示
        AppExecutor.mainHandler.postDelayed({
            reportRevenue(banner)
        }, 1000)
    }
    override fun onAdOpened() {}

    override fun onAdClicked() {
        callback?.trackAdEvent(banner.adUnit, banner.mediationAdapter, banner.floorPrice)
    }

    override fun onAdClosed() {
        // Resets readiness so a closed banner is not treated as showable.
        banner.loaded = false
        banner.setState(AdState.IDLE)
    }

    companion object {
        private fun reportRevenue(banner: BannerAd) {
            banner.listener?.trackAdResult(banner.adUnit,banner.mediationAdapter,banner.floorPrice, StringDecoder.decode("", ""),
                banner.pendingAdId ?: StringDecoder.decode("", ""), UUID.randomUUID().toString())
        }
    }

}
