/*
 * Handles the result of an interstitial request, given an AdSlot or null, and always returns true.
 * A slot is started with an InterstitialRelayListener, possibly after a fresh reload that the
 * strategy's ad_cond asks for. A null slot becomes an init-state error that is tracked and then
 * either replaced by a native ad or reported to SdkCore.listener.
 */
package ad.callbacks

import ad.core.AdSlot
import ad.strings.ATDecoder
import app.device.AppLogger
import app.device.ThinkingAnalyticsHelper
import com.evlaLin.mediation.sdk.bean.Strategy
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.SdkInitState

/**
 * 插屏广告展示回调：广告就绪后启动展示并注册事件监听器
 */
internal class InterstitialShowHandler(
    private val strategy: Strategy?,
    private val adId: String
) : (AdSlot?) -> Boolean {

    override fun invoke(slot: AdSlot?): Boolean {
        if (slot != null) {
            // Only a strategy with nonzero ad_status opts into the reload check; otherwise the
            // slot starts at once.
            if (strategy != null && strategy.ad_status != 0) {
                val condKey = ATDecoder.d("", "")
                val adCond = strategy.ad_cond
                var shouldReLoad = false
                // The flag counts only when the key is present; true or "true" gives a reload,
                // while "TRUE", 1 or null leave it false.
                if (adCond.containsKey(condKey)) {
                    try {
                        // 条件值可以是 Boolean 或布尔字符串，其它类型按 false 处理
                        shouldReLoad = when (val value = adCond[condKey]) {
                            is Boolean -> value
                            is String -> value.toBooleanStrictOrNull() ?: false
                            else -> false
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (shouldReLoad) {
                    AppLogger.d(ATDecoder.d("", ""))
                    // Requests a new interstitial through AdManager and starts whichever slot that
                    // delivers, so the slot already in hand is not started.
                    AdManager.loadAdWithRetry(
                        AdType.INTERSTITIAL,
                        0,
                        { s ->
                            s.start(adId, InterstitialRelayListener())
                        },
                        true
                    )
                } else {
                    AppLogger.d(ATDecoder.d("", ""))
                    slot.start(adId, InterstitialRelayListener())
                }
            } else {
                AppLogger.d(ATDecoder.d("", ""))
                slot.start(adId, InterstitialRelayListener())
            }
        } else {
            // The error depends on init state: never initialized, failed (message formatted with
            // initErrorDetail), or initialized yet no slot delivered.
            val suma = when (AdShowManager.initState) {
                SdkInitState.NONE -> AdErrorCode.fromCode(10000017)
                SdkInitState.FAIL -> {
                    AdErrorCode(
                        10000018,
                        String.format(AdErrorCode.fromCode(10000018).message, AdShowManager.initErrorDetail)
                    )
                }
                SdkInitState.SUCCESS -> AdErrorCode.fromCode(10000003)
            }
            ThinkingAnalyticsHelper.trackEventWithCode(
                adId, suma.code, AdType.INTERSTITIAL_SHOW.eventName, suma.message
            )
            // Background reloading is switched off only for one decoded adId.
            if (adId == ATDecoder.d("", "")) {
                AppForegroundObserver.enableBgReload = false
            }
            // The show event key is triggered on this failure path as well.
            AdManager.triggerKey(AdType.INTERSTITIAL_SHOW.eventName)

            // Same ad_status rule as InterstitialRelayListener: nonzero falls back to a native ad
            // without reporting the failure, otherwise the app receives the error.
            if (strategy != null && strategy.ad_status != 0) {
                AppLogger.d(ATDecoder.d("", ""))
                AdShowManager.showNative(
                    ATDecoder.d("", ""),
                    position = null,
                    adId = adId
                )
            } else {
                AppLogger.d(ATDecoder.d("", ""))
                SdkCore.listener?.onInterstitialShowFail(adId, suma)
            }
        }
        return true
    }
}
