package app.ads

import ad.display.AdState
import android.os.Handler
import android.os.Looper
import strings.StringDecoder
import app.util.ThreadUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import java.util.UUID

/**
 * 全屏广告内容回调
 * 处理全屏广告的展示、点击、关闭等事件
 */
class FullScreenAdCallback constructor(
    val adHolder: RewardedAdWrapper
) : FullScreenContentCallback() {

    override fun onAdClicked() {
        adHolder.tracker?.reportImpression(
            adHolder.unitId,
            adHolder.adapterName,
            adHolder.revenue
        )
    }

    override fun onAdDismissedFullScreenContent() {
        adHolder.rewardedAd = null
        adHolder.resetState()
        adHolder.setState(AdState.IDLE)

        if (adHolder.rewarded) {
            // 已获得奖励，直接通知关闭
            adHolder.tracker?.reportAdClosed(adHolder.unitId, true)
        } else {
            // 未获得奖励，延迟通知
            Handler(Looper.getMainLooper()).postDelayed({
                notifyDismissed(adHolder)
            }, 300L)
        }
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        adHolder.rewardedAd = null
        adHolder.resetState()
        adHolder.setState(AdState.IDLE)

        adHolder.tracker?.reportAdError(
            adHolder.unitId,
            AdErrorCode.create(
                10000001,
                StringDecoder.decode("", "") +
                        adError.code + StringDecoder.decode("", "") +
                        adError.message + ""
            )
        )
    }

    override fun onAdImpression() {
        ThreadUtils.mainHandler.postDelayed({
            notifyPaidEvent(adHolder)
        }, 1000L)
        adHolder.resetState()
    }

    companion object {
        /**
         * 通知广告关闭事件
         */
        fun notifyDismissed(adHolder: RewardedAdWrapper) {
            adHolder.tracker?.reportAdClosed(adHolder.unitId, adHolder.rewarded)
        }

        /**
         * 通知广告展示收益
         */
        fun notifyPaidEvent(adHolder: RewardedAdWrapper) {
            adHolder.tracker?.reportAdRevenue(
                adHolder.unitId,
                adHolder.adapterName,
                adHolder.revenue,
                StringDecoder.decode("", ""),
                adHolder.placementId ?: StringDecoder.decode("", ""),
                UUID.randomUUID().toString()
            )
        }
    }
}
