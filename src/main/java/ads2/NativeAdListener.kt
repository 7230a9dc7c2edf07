/*
 * Relays MAX full-screen ad callbacks to the owning InterstitialAdController. Each load and
 * display outcome first cancels the controller's timeout timer, then updates its state and reports
 * to its optional listener, with load reports carrying the seconds elapsed since loadTime. A
 * successful load stores the ad's revenue as ecpm, so that value is only meaningful after LOADED.
 * A display failure is wrapped into an AdErrorCode with code 10000001 that carries the MAX error
 * code and message, and hiding returns the state to IDLE and reports a finished ad. Clicks only
 * report, leaving the timer and state as they are.
 */
package ads2

import ad.core.AdLoader2
import ad.core.AdState
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import java.util.UUID
import strings.StringDecoder

class NativeAdListener(@JvmField val request: InterstitialAdController) : MaxAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        // 停止超时计时器
        request.timer?.cancel()
        request.setState(AdState.LOADED)
        // 设置广告eCPM
        var revenue = ad.revenue
        // 当广告网络为特定网络且收益为0时，给eCPM赋默认值
        if (StringDecoder.decode("", "") == ad.networkName && 0.0 == revenue) {
            // Example: when the network name matches the decoded name and revenue is exactly 0.0,
            // ecpm becomes 0.1; any other revenue is kept as is.
            revenue = 0.1
        }
        request.ecpm = revenue
        // 记录广告加载完成信息
        request.listener?.onAdLoaded(ad.networkName, AdLoader2.toSeconds(System.currentTimeMillis() - request.loadTime))
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        // 停止超时计时器
        request.timer?.cancel()
        request.setState(AdState.IDLE)
        // 记录广告加载失败信息
        request.listener?.onAdStateChanged(error.message, error.code, AdLoader2.toSeconds(System.currentTimeMillis() - request.loadTime))
    }

    /**
     * Unlike the other outcomes, a successful display leaves the state unchanged, and each
     * impression report gets a fresh random UUID.
     */
    override fun onAdDisplayed(ad: MaxAd) {
        // 停止超时计时器
        request.timer?.cancel()
        // 记录广告展示和收益
        request.listener?.trackAdResult(
            request.adUnit, ad.networkName ?: StringDecoder.decode("", ""), request.floorPrice,
            ad.format.label ?: StringDecoder.decode("", ""), ad.placement ?: StringDecoder.decode("", ""), UUID.randomUUID().toString()
        )
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        // 停止超时计时器
        request.timer?.cancel()
        // 重置广告状态
        request.setState(AdState.IDLE)
        // 记录广告展示失败信息
        request.listener?.onAdError(
            request.adUnit, AdErrorCode.create(
                10000001, StringDecoder.decode("", "") + error.code + StringDecoder.decode("", "") + error.message + ""
            )
        )
    }

    override fun onAdHidden(ad: MaxAd) {
        // 停止超时计时器
        request.timer?.cancel()
        // 重置广告状态
        request.setState(AdState.IDLE)
        // 广告展示结束
        request.listener?.onAdFinished(request.adUnit, true)
    }

    override fun onAdClicked(ad: MaxAd) {
        // 记录广告点击
        request.listener?.trackAdEvent(request.adUnit, ad.networkName, request.floorPrice)
    }
}
