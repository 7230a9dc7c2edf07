/*
 * Routes LevelPlay interstitial callbacks into state updates on the shared
 * InterstitialAdController and reports to its optional callback. Close, display failure and load
 * failure each cancel the timer and mark the ad DESTROYED. Load success stores the auction id and
 * ecpm, then marks it READY. Display stores the revenue in bidPrice, which later click reports
 * reuse. A null callback skips only the reports.
 */
package ads.levelplay

import strings.StringDecoder as StringDecoder2
import ad.display.AdLoader2
import ad.display.AdState
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import java.util.UUID

/**
 * LevelPlay 插页广告监听适配器
 *
 * 将 LevelPlay SDK 的插页广告回调路由到统一的 AdLoader 生命周期管理逻辑。
 */
class InterstitialAdListenerAdapter(
    val adSession: InterstitialAdController
) : LevelPlayInterstitialAdListener {

    /** 广告被点击 */
    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        adSession.callback?.let {
            // A click is reported as an impression, using this event's network and the bidPrice
            // last stored by onAdDisplayed.
            it.reportImpression(adSession.errorMessage, adInfo.adNetwork, adSession.bidPrice)
        }
    }

    /** 广告已关闭 */
    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        adSession.cancelTimer()
        adSession.updateLoadState(AdState.DESTROYED)
        adSession.callback?.reportAdClosed(adSession.errorMessage, true)
    }

    /** 广告显示失败 */
    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        adSession.cancelTimer()
        adSession.updateLoadState(AdState.DESTROYED)
        // The code is always 10000001. The ad unit id, SDK code and message are joined into the
        // text with decoded strings.
        adSession.callback?.reportAdError(
            adSession.errorMessage,
            AdErrorCode.create(
                10000001,
                StringDecoder2.decode("", "") + error.adUnitId
                    + StringDecoder2.decode("", "") + error.errorCode
                    + StringDecoder2.decode("", "") + error.errorMessage + ""
            )
        )
    }

    /** 广告已显示 */
    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        // 优先取 SDK ImpressionData 真实收益，fallback 广告信息中的收益
        val realBidPrice = adSession.impressionData?.revenue ?: adInfo.revenue
        // Impression-data revenue is preferred when present. Storing it first means this report
        // and later clicks carry the same value.
        adSession.bidPrice = realBidPrice
        adSession.cancelTimer()

        // Missing network, format or placement values fall back to decoded defaults, and a missing
        // auction id gets a random UUID.
        adSession.callback?.reportAdRevenue(
            adSession.errorMessage,
            adInfo.adNetwork ?: StringDecoder2.decode("", ""),
            adSession.bidPrice,
            adInfo.adFormat ?: StringDecoder2.decode("", ""),
            adInfo.placementName ?: StringDecoder2.decode("", ""),
            adInfo.auctionId ?: UUID.randomUUID().toString()
        )
    }

    /** 广告加载失败 */
    override fun onAdLoadFailed(error: LevelPlayAdError) {
        adSession.cancelTimer()
        adSession.updateLoadState(AdState.DESTROYED)
        // Elapsed time is measured from expireTime. For example, 2500 ms is passed to toSeconds.
        adSession.callback?.reportAdStep(
            error.errorMessage,
            error.errorCode,
            AdLoader2.toSeconds(System.currentTimeMillis() - adSession.expireTime)
        )
    }

    /** 广告加载成功 */
    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        adSession.auctionId = adInfo.auctionId

        adSession.cancelTimer()

        // ecpm 归一化：指定广告网络返回收益为 0 时，统一设置为 0.1
        val revenue: Double = adInfo.revenue
        // Only an exact 0.0 from the matching network becomes 0.1. Any other revenue is kept
        // unchanged.
        adSession.ecpm = if (StringDecoder2.decode("", "") == adInfo.adNetwork && 0.0 == revenue) 0.1 else revenue

        adSession.updateLoadState(AdState.READY)

        adSession.callback?.reportAdLoaded(
            adInfo.adNetwork,
            AdLoader2.toSeconds(System.currentTimeMillis() - adSession.expireTime)
        )
    }

    /** 广告信息已更新 */
    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
    }
}
