/*
 * Relays the wrapped rewarded ad's full-screen events to the wrapper's callback, and every report
 * carries the wrapper's errorMessage as its first argument. Dismissal and show failure both clear
 * rewardedAd, cancel the timer and return the load state to IDLE before they report, so the
 * wrapper can load again. An impression schedules a revenue report one second later on the main
 * handler. A dismissal without a reward sends its close report 300 ms later, through the companion
 * helpers.
 */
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

    /**
     * A click is reported through reportImpression with the adapter name and bid price; no
     * separate click report is sent.
     */
    override fun onAdClicked() {
        adHolder.callback?.reportImpression(
            adHolder.errorMessage,
            adHolder.adapterName,
            adHolder.bidPrice
        )
    }

    override fun onAdDismissedFullScreenContent() {
        adHolder.rewardedAd = null
        adHolder.cancelTimer()
        adHolder.updateLoadState(AdState.IDLE)

        // If rewarded is already true, the close goes out at once with true. Otherwise
        // notifyDismissed reads rewarded again 300 ms later, so a reward flag set during that
        // delay is still reported.
        if (adHolder.rewarded) {
            // 已获得奖励，直接通知关闭
            adHolder.callback?.reportAdClosed(adHolder.errorMessage, true)
        } else {
            // 未获得奖励，延迟通知
            Handler(Looper.getMainLooper()).postDelayed({
                notifyDismissed(adHolder)
            }, 300L)
        }
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        adHolder.rewardedAd = null
        adHolder.cancelTimer()
        adHolder.updateLoadState(AdState.IDLE)

        // The error code is the fixed 10000001, and its text joins the SDK error's numeric code
        // and message.
        adHolder.callback?.reportAdError(
            adHolder.errorMessage,
            AdErrorCode.create(
                10000001,
                StringDecoder.decode("", "") +
                        adError.code + StringDecoder.decode("", "") +
                        adError.message + ""
            )
        )
    }

    override fun onAdImpression() {
        // Revenue is reported one second after the impression, while cancelTimer runs at once,
        // before that report.
        ThreadUtils.mainHandler.postDelayed({
            notifyPaidEvent(adHolder)
        }, 1000L)
        adHolder.cancelTimer()
    }

    companion object {
        /**
         * 通知广告关闭事件
         */
        fun notifyDismissed(adHolder: RewardedAdWrapper) {
            adHolder.callback?.reportAdClosed(adHolder.errorMessage, adHolder.rewarded)
        }

        /**
         * 通知广告展示收益
         */
        fun notifyPaidEvent(adHolder: RewardedAdWrapper) {
            // Each call makes a fresh random UUID, so every revenue report carries a distinct id;
            // a null pendingAdId falls back to a decoded string.
            adHolder.callback?.reportAdRevenue(
                adHolder.errorMessage,
                adHolder.adapterName,
                adHolder.bidPrice,
                StringDecoder.decode("", ""),
                adHolder.pendingAdId ?: StringDecoder.decode("", ""),
                UUID.randomUUID().toString()
            )
        }
    }
}
