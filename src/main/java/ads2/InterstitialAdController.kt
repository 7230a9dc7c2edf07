/*
 * Wraps one AppLovin interstitial ad behind the shared ad wrapper. loadAd records the key and
 * listener, refuses overlapping loads, arms a timeout and creates a fresh ad object whose load
 * runs on the main thread; reload repeats this with the stored key. show displays the ad only when
 * it reports ready and otherwise sends an error to the listener, while revenue callbacks are
 * forwarded to the revenue reporters.
 */
package ads2

import ad.callbacks.SdkCore
import ad.core.AdReportTracker
import ad.core.AdState
import ad.core.BaseAdWrapper
import ad.revenue.AdRevenueReporter
import app.device.AppExecutor
import app.device.AppLogger
import codec.StringDecoder
import com.applovin.mediation.ads.MaxInterstitialAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class InterstitialAdController : BaseAdWrapper() {

    private var interstitialAd: MaxInterstitialAd? = null

    override fun loadAd(key: String, listener: AdReportTracker?) {
        // The key and listener are stored before the LOADING check, so a skipped call still
        // replaces the listener.
        this.adId = key

        // 记录当前监听器
        this.listener = listener

        // 正在加载中则不重复加载
        if (state == AdState.LOADING) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return
        }
        // 开始计时并标记为加载中
        startTimeout()
        setState(AdState.LOADING)
        loadTime = System.currentTimeMillis()
        // 获取有效 Activity
        val currentActivity = SdkCore.currentActivity.get()
        // Without an activity the load fails at once: the timeout is cancelled and the state
        // returns to IDLE before the listener is told.
        if (currentActivity == null) {
            // 没有 Activity 就没法加载广告，直接失败
            timer?.cancel()
            setState(AdState.IDLE)
            val error = AdErrorCode.fromCode(30000001)
            this.listener?.onAdLoadFailed(error.message, error.code, 0)
            return
        }
       // 创建广告实例
        val mb = MaxInterstitialAd(key)
        interstitialAd = mb

        // 设置监听器
        mb.setListener(NativeAdListener(this))
        mb.setRevenueListener { ad ->
            // 记录收益并上报
            revenue = ad.revenue
            AdSdkManager.trackRevenueToFirebase(ad)
            AdRevenueReporter.reportMaxAd(StringDecoder.decode("", ""), ad)
        }
        // 加载广告
        AppExecutor.runOnMainThread {
            interstitialAd?.loadAd()
            // 追踪加载状态
            this.listener?.trackAdState()
        }
    }

    /**
     * Does nothing if loadAd has never stored a key.
     */
    override fun reload() {
        adId?.let { key ->
            loadAd(key, listener )
        }
    }

    /** 显示广告 */
    override fun show(reportKey: String) {
        // 设置上报信息
        this.adKey = reportKey
        val isReady = isAdReady()
        if (isReady) {
            // 广告已准备好，可以展示
            val currentActivity = SdkCore.currentActivity.get()
            interstitialAd?.showAd(currentActivity)

        } else{
            // When the ad is not ready, including when none was ever created, an error is reported
            // instead of showing.
            listener?.onAdError(adKey, AdErrorCode.fromCode(10000003))
        }
    }

    override fun isAdReady(): Boolean = interstitialAd?.isReady == true
}
