/*
 * Loads MAX interstitials for the adapter layer. load() records the unit id and tracker, ignores
 * calls while already LOADING, builds the MaxInterstitialAd with its listener and revenue hook,
 * and then issues the request on the main thread. isLoading() reports whether that instance is
 * ready, and onLoadFailed() uses it to choose between showing the ad and reporting an error.
 */
package ads.adapter

import ad.display.AdEventTracker
import ad.display.AdState
import ad.display.AdLoader2
import ad.show.SdkCore
import app.device.AppLogger
import app.util.ThreadUtils
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

// 包装 MaxInterstitialAd，持有 MAX 插屏广告实例。
// 加载时若已处于 LOADING 状态则跳过；否则创建广告实例，并在主线程调用 loadAd() 后上报请求。
// 收入回调：将收入写入 bidPrice，并通过 MediationSdkBridge 上报。
// 展示前检查 isReady()，不就绪则回调错误码 10000003。
class InterstitialAdWrapper : AdLoader2() {
    var interstitialAd: MaxInterstitialAd? = null

    override fun load(adUnitId: String, tracker: AdEventTracker?) {
        // These are stored before the LOADING guard, so retryLoad() replays the latest id and
        // tracker even when this call is skipped.
        pendingAdId = adUnitId
        callback = tracker

        if (loadState == AdState.LOADING) {
            AppLogger.logDebug(AppLogger.TAG, StringDecoder.StringDecoder.decode("", "")) // 已在加载中，跳过
            return
        }
        
        loadInBackground()
        updateLoadState(AdState.LOADING)
        // Records the load start as epoch milliseconds.
        expireTime = System.currentTimeMillis()

        val activity = SdkCore.currentActivityRef.get()
        if (activity != null) {
            // Each load creates a fresh instance and drops the reference to any previous one.
            interstitialAd = MaxInterstitialAd(adUnitId)
            interstitialAd?.setListener(NativeAdListener(this))
            
            interstitialAd?.setRevenueListener { ad ->
                onRevenuePaid(this, ad)
            }
            
            // onAdLoaded is what actually calls loadAd() and reports the request, so the network
            // request always starts from the main thread.
            ThreadUtils.runOnMain {
                onAdLoaded(this)
            }
        } else {
            // State is reset to IDLE before reporting, so a later load is not blocked by the
            // LOADING guard.
            cancelTimer()
            updateLoadState(AdState.IDLE)
            val error = AdErrorCode.fromCode(30000001)
            callback?.reportAdStep(error.message, error.code, 0)
        }
    }

    override fun retryLoad() {
        // Does nothing when no unit id has been recorded yet.
        pendingAdId?.let { load(it, callback) }
    }

    override fun onLoadFailed(adUnitId: String) {
        updateErrorMessage(adUnitId)
        
        if (isLoading()) {
            interstitialAd?.showAd(SdkCore.currentActivityRef.get())
        } else {
            callback?.reportAdError(errorMessage, AdErrorCode.fromCode(10000003))
        }
    }

    override fun isLoading(): Boolean {
        // True only when an instance exists and MAX reports it ready.
        return interstitialAd != null && interstitialAd!!.isReady
    }

    companion object {
        fun onRevenuePaid(ad: InterstitialAdWrapper, maxAd: MaxAd) {
            ad.bidPrice = maxAd.revenue
            MediationSdkBridge.trackAdRevenue(maxAd)
        }

        fun onAdLoaded(ad: InterstitialAdWrapper) {
            ad.interstitialAd?.loadAd()
            ad.callback?.reportAdRequest()
        }
    }
}
