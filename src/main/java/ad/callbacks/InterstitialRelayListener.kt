/*
 * Forwards interstitial show and close events to SdkCore.listener by adId, but may turn a show
 * failure into a native ad fallback.
 */
package ad.callbacks

import ad.core.AdEventListener
import app.ads.AdStrategyManager
import ad.strings.ATDecoder
import app.device.AppLogger
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * 插屏广告用于转发到原生
 */
internal class InterstitialRelayListener: AdEventListener {
    override fun onInterstitialShowFail(adId: String, code: AdErrorCode) {
        val interstitialAdStrategy = AdStrategyManager.getStrategy(ATDecoder.d("", ""))
        // Nonzero ad_status enables the fallback: a native ad is shown for the same adId and the
        // failure is not reported; otherwise it is passed on to the app.
        if (interstitialAdStrategy != null && interstitialAdStrategy.ad_status != 0) {
            AppLogger.d(ATDecoder.d("", ""))
            AdShowManager.showNative(ATDecoder.d("", ""), null, adId = adId)
        } else {
            AppLogger.d(ATDecoder.d("", ""))
            SdkCore.listener?.onInterstitialShowFail(adId, code)
        }
    }

    override fun onInterstitialClose(adId: String, clickAd: Boolean) {
        SdkCore.listener?.onInterstitialClose(adId)
    }

    override fun onInterstitialShow(adId: String) {
        SdkCore.listener?.onInterstitialShow(adId)
    }
}
