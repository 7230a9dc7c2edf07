package ads.adapter

import ad.display.AdEventTracker
import ad.display.AdState
import ad.display.DailyLimitTask
import strings.StringDecoder
import app.device.AppLogger
import app.util.ThreadUtils
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAppOpenAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * App Open ad adapter implementation using AppLovin MAX
 */
class AppOpenAdapter : DailyLimitTask() {
    
    var appOpenAd: MaxAppOpenAd? = null
    
    /**
     * Start loading App Open ad
     */
    override fun load(adUnitId: String, callback: AdEventTracker?) {
        this.adUnitId = adUnitId
        this.callback = callback
        
        if (state == AdState.LOADING) {
            AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
            return
        }
        
        beginLoad()
        updateState(AdState.LOADING)
        
        // Remember when loading started
        loadStartTime = System.currentTimeMillis()
        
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
    
    override fun isReady(): Boolean {
        return appOpenAd?.isReady == true
    }
    
    override fun show(adUnitId: String) {
        onShowRequested(adUnitId)
        
        if (isReady()) {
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
            adapter.currentBidPrice = ad.revenue
            AdFailMessage.reportRevenue(ad)
        }
    }
}
