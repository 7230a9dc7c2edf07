/*
 * Loads MAX app open ads for one ad unit and shows them once they are ready, reporting progress to
 * an AdEventTracker. load marks the adapter LOADING and records the start time. It then builds the
 * ad with an AppOpenAdListener and a revenue listener, and requests it on the main thread. The
 * listener later moves the state to LOADED or FAILED. onLoadFailed shows the ad if MAX reports it
 * ready, and otherwise reports an error.
 */
package ads.adapter

import ad.display.AdEventTracker
import ad.display.AdState
import ad.display.AdLoader2
import strings.StringDecoder
import app.device.AppLogger
import app.util.ThreadUtils
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAppOpenAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * App Open ad adapter implementation using AppLovin MAX
 */
class AppOpenAdapter : AdLoader2() {
    
    var appOpenAd: MaxAppOpenAd? = null
    
    /**
     * Start loading App Open ad
     */
    override fun load(adUnitId: String, callback: AdEventTracker?) {
        // The ad unit and callback are stored before the LOADING check, so a call rejected during
        // loading still replaces the callback that later events report to.
        pendingAdId = adUnitId
        this.callback = callback
        
        if (loadState == AdState.LOADING) {
            AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
            return
        }
        
        loadInBackground()
        updateLoadState(AdState.LOADING)
        
        // Remember when loading started
        expireTime = System.currentTimeMillis()
        
        // Create App Open ad instance
        appOpenAd = MaxAppOpenAd(adUnitId)
        
        // Set listeners
        appOpenAd?.run {
            setListener(AppOpenAdListener(this@AppOpenAdapter))
            setRevenueListener { onRevenuePaid(this@AppOpenAdapter, it) }
        }
        
        // Load ad on main thread
        ThreadUtils.runOnMain { requestAd(this@AppOpenAdapter) }
    }
    
    override fun isLoading(): Boolean {
        return appOpenAd?.isReady == true
    }
    
    override fun onLoadFailed(adUnitId: String) {
        updateErrorMessage(adUnitId)
        
        if (isLoading()) {
            appOpenAd?.run { showAd() }
        } else {
            callback?.reportAdError(errorMessage, AdErrorCode.fromCode(10000003))
        }
    }
    
    companion object {
        @JvmStatic
        fun requestAd(adapter: AppOpenAdapter) {
            adapter.appOpenAd?.run { loadAd() }
            adapter.callback?.reportAdRequest()
        }
        
        @JvmStatic
        fun onRevenuePaid(adapter: AppOpenAdapter, ad: MaxAd) {
            // bidPrice is the value that the click and display reports in AppOpenAdListener pass
            // on.
            adapter.bidPrice = ad.revenue
            MediationSdkBridge.trackAdRevenue(ad)
        }
    }
}
