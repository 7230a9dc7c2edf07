/*
 * Loads and shows one MAX app-open ad for AppOpenBaseController. An accepted loadAd arms the
 * timeout, marks LOADING and stamps loadTime. It then builds a fresh ad wired to an
 * AppOpenAdListener and a revenue callback, and requests the load on the main thread. bindAdId
 * later shows the ad only if it is ready.
 */
package ads2

import ad.core.AdReportTracker
import ad.core.AdState
import ad.core.AppOpenBaseController
import ad.revenue.AdRevenueReporter
import app.device.AppExecutor
import app.device.AppLogger
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAppOpenAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import util.StringDecoder

/**
 * 应用开屏广告提供器
 */
class AppOpenAdProvider : AppOpenBaseController() {

    /**
     * Replaced on each accepted loadAd and null before the first, so isAdReady is false until a
     * load has begun.
     */
    @JvmField
    var appOpenAd: MaxAppOpenAd? = null

    override fun isAdReady(): Boolean {
        return appOpenAd?.isReady == true
    }

    override fun loadAd(adUnitId: String, listener: AdReportTracker?) {
        pendingAdId = adUnitId
        this.listener = listener

        // pendingAdId and listener are overwritten before this guard, so a call made while loading
        // still redirects where the in-flight ad's callbacks are reported.
        if (state == AdState.LOADING) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return
        }

        startTimeout()
        setState(AdState.LOADING)
        loadTime = System.currentTimeMillis()

        appOpenAd = MaxAppOpenAd(adUnitId)
        appOpenAd?.setListener(AppOpenAdListener(this))
        appOpenAd?.setRevenueListener { maxAd -> reportRevenue(maxAd) }

        AppExecutor.runOnMainThread { reloadAd() }
    }

    override fun bindAdId(adUnitId: String) {
        setAdUnit(adUnitId)
        if (isAdReady()) {
            appOpenAd?.showAd()
        } else {
            // An ad that is not ready is never shown; error 10000003 is reported instead.
            listener?.onAdError(adUnit, AdErrorCode.fromCode(10000003))
        }
    }

    private fun reportRevenue(ad: MaxAd) {
        // The listener reads floorPrice when it tracks impressions and clicks, so it carries the
        // latest reported revenue.
        floorPrice = ad.revenue
        AdSdkManager.trackRevenueToFirebase(ad)
        AdRevenueReporter.reportMaxAd(StringDecoder.decode("", ""), ad)
    }

    private fun reloadAd() {
        appOpenAd?.loadAd()
        listener?.trackAdState()
    }
}
