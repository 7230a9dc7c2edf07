/*
 * Handles MAX rewarded ad callbacks for a RewardedAdProvider, keeping its timer, state, rewarded
 * flag, eCPM and loadTime in step and forwarding events to the provider's optional callback. Load
 * callbacks move the state to LOADED or IDLE. Display clears rewarded and restamps loadTime,
 * onUserRewarded sets rewarded, and hiding returns to IDLE and reports completion together with
 * that flag. Because the reward may be delivered around the time the ad is hidden, the close
 * notice is delayed whenever the flag is still false.
 */
package ads2

import ad.core.ApiClient
import ad.core.AdState
import ad.util.StringDecoder
import app.device.AppLogger
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import java.util.UUID

/**
 * 激励广告事件监听器
 *
 * 所有广告相关的状态变化和回调都在这里处理
 *
 * @param adManager 广告管理器实例
 */
class RewardedAdListener(
    val adManager: RewardedAdProvider
) : MaxRewardedAdListener {

    companion object {
        /**
         * 通知广告关闭
         */
        @JvmStatic
        fun notifyAdClosed(manager: RewardedAdProvider) {
            // Reads rewarded at call time, so a reward that lands during the delay in onAdHidden
            // is still reported as true.
            manager.callback?.onAdFinished(manager.adUnit, manager.rewarded)
        }
    }

    // ==================== 广告关闭相关 ====================

    override fun onAdHidden(ad: MaxAd) {
        // 取消超时计时器
        adManager.timer?.cancel()
        // 重置状态为 IDLE
        adManager.setState(AdState.IDLE)

        // When rewarded is still false at hide time, the 300 ms main-thread delay gives a late
        // onUserRewarded a chance to set it, and notifyAdClosed then reads the current value.
        if (adManager.rewarded) {
            // 已获得奖励，立即通知关闭
            adManager.callback?.onAdFinished(adManager.adUnit, true)
        } else {
            // 未获得奖励，延迟通知关闭
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                notifyAdClosed(adManager)
            }, 300)
        }
    }

    // ==================== 广告展示相关 ====================

    override fun onAdDisplayed(ad: MaxAd) {
        // Cleared for each showing, so a reward flag left over from an earlier ad cannot carry
        // into this one.
        adManager.rewarded = false
        adManager.timer?.cancel()

        // 可用于通知上层：广告开始展示
        adManager.callback?.trackAdResult(
            adManager.adUnit,
            ad.networkName ?: StringDecoder.decode("", ""),
            adManager.floorPrice,
            ad.format.label ?: StringDecoder.decode("", ""),
            ad.placement ?: StringDecoder.decode("", ""),
            UUID.randomUUID().toString()
        )
        // onAdLoaded and onAdLoadFailed measure elapsed seconds from this field, so it has to be
        // set again before the next load for their figure to be load latency.
        adManager.loadTime = System.currentTimeMillis();
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        adManager.timer?.cancel()
        // 重置状态为 IDLE
        adManager.setState(AdState.IDLE)
        // A display failure is reported with the fixed code 10000001 and a message that joins
        // decoded text with the MAX error code and message.
        adManager.callback?.onAdError(
            adManager.adUnit,
            AdErrorCode.create(
                10000001,
                StringDecoder.decode("", "") + error.code + StringDecoder.decode("", "") + error.message + ""
            )
        )
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        // 标记用户已获得奖励
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
        // onAdHidden and notifyAdClosed read this flag to choose between immediate and delayed
        // close reporting.
        adManager.rewarded = true

        // 通知上层：用户已完成观看（奖励生效）
        adManager.callback?.trackAdDetail(adManager.adUnit, ad.networkName, adManager.floorPrice)
    }

    override fun onAdClicked(ad: MaxAd) {
        // 广告被点击
        adManager.callback?.trackAdEvent(
            adManager.adUnit,
            ad.networkName,
            adManager.floorPrice
        )
    }

    // ==================== 广告加载相关 ====================

    override fun onAdLoaded(ad: MaxAd) {
        adManager.timer?.cancel()
        adManager.setState(AdState.LOADED)

        // 保存实际 eCPM 用于上报
        var newEcpm = ad.revenue
        // 该网络收益为 0 时使用默认值 0.1
        if (StringDecoder.decode("", "") == ad.networkName && 0.0 == ad.revenue) {
            // Unlike the native listener, which uses NativeAd2.getEcpmThreshold(), the fallback
            // here is fixed: revenue 0.0 from the matching network is stored as 0.1.
            newEcpm = 0.1
        }
        adManager.ecpm = newEcpm

        adManager.callback?.onAdLoaded(
            ad.networkName,
            ApiClient.toSeconds(System.currentTimeMillis() - adManager.loadTime)
        )
    }

    override fun onAdLoadFailed(unitId: String?, error: MaxError) {
        adManager.timer?.cancel()
        // A failed load returns to IDLE and reports the error message, code and elapsed seconds
        // through onAdStateChanged, the same way the native listener does.
        adManager.setState(AdState.IDLE)

        adManager.callback?.onAdStateChanged(
            error.message,
            error.code,
            ApiClient.toSeconds(System.currentTimeMillis() - adManager.loadTime)
        )
    }
}
