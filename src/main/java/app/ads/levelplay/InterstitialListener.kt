/*
 * Receives LevelPlay interstitial callbacks and mirrors each one onto the wrapped
 * LevelPlayInterstitial. It cancels the pending timer, moves state between LOADED and IDLE, stores
 * ecpm and revenue, and forwards the event to the ad's optional listener. The load callbacks
 * report the time elapsed since ad.loadTime, so that field must be set before a load starts.
 * Clicks report the ad.revenue value that onAdDisplayed stored.
 */
package app.ads.levelplay

import ad.core.BaseAdController
import ad.core.TimerState
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import strings.StringDecoder

/**
 * LevelPlay 插屏广告监听器
 */
class InterstitialListener(val ad: LevelPlayInterstitial) : LevelPlayInterstitialAdListener {
    
    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        // 保存 auctionId
        ad.lastAuctionId = adInfo.auctionId
        
        // The load has answered, so any running timer is cancelled before the result is recorded.
        ad.timer?.cancel()
        var revenue: Double = adInfo.revenue
        
        // 特定广告网络的 revenue 为 0 时按 0.1 计
        if (StringDecoder.decode("", "") == adInfo.adNetwork && revenue == 0.0) {
            revenue = 0.1
        }
        // For example, revenue 0.0 from the matching network gives ecpm 0.1, while 0.0 from any
        // other network stays 0.0.
        ad.ecpm = revenue
        ad.state = TimerState.LOADED
        
        // The elapsed milliseconds since ad.loadTime are passed through BaseAdController.toSecond.
        ad.listener?.onAdLoaded(
            adInfo.adNetwork,
            BaseAdController.toSecond(System.currentTimeMillis() - ad.loadTime)
        )
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        ad.timer?.cancel()
        // A load failure goes to onAdStateChanged with the SDK message and code, not to onAdError.
        ad.state = TimerState.IDLE
        ad.listener?.onAdStateChanged(
            error.errorMessage,
            error.errorCode,
            BaseAdController.toSecond(System.currentTimeMillis() - ad.loadTime)
        )
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        // 取 ImpressionData 估值，如果为空则使用 AdInfo 估值
        val data = ad.impressionData
        // The fallback applies when impressionData is null or its revenue is null.
        val revenue: Double = data?.revenue ?: adInfo.revenue
        ad.revenue = revenue
        if (ad.timer != null) {
            ad.timer?.cancel()
        }
        // 产生展示计算广告收益
        ad.listener?.trackAdResult(
            ad.adUtils,
            adInfo.adNetwork,
            ad.revenue,
            adInfo.adFormat,
            adInfo.placementName,
            adInfo.auctionId
        )
    }

    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        ad.timer?.cancel()
        ad.state = TimerState.IDLE
        // A display failure is reported with the fixed code 10000001 and a message that joins the
        // ad unit id, error code and error message with decoded separators.
        ad.listener?.onAdError(
            ad.adUtils,
            AdErrorCode.create(
                10000001,
                StringDecoder.decode("", "") + error.adUnitId + StringDecoder.decode("", "") + error.errorCode + StringDecoder.decode("", "") + error.errorMessage
            )
        )
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        ad.listener?.trackAdEvent(ad.adUtils, adInfo.adNetwork, ad.revenue)
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        ad.timer?.cancel()
        ad.state = TimerState.IDLE
        // A close always reports a finished result of true.
        ad.listener?.onAdFinished(ad.adUtils, true)
    }

    /**
     * Info changes are ignored.
     */
    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
    }
}
