/*
 * Relays shared ad events to SdkCore.listener's banner callbacks, doing nothing while no listener
 * is set.
 */
package ad.callbacks

import ad.core.AdEventListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * Banner 事件监听器
 */
internal class BannerEventListener : AdEventListener {
    override fun onInterstitialShow(adId: String) {
        SdkCore.listener?.onBannerShow(adId)
    }
    override fun onInterstitialShowFail(adId: String, code: AdErrorCode) {
        SdkCore.listener?.onBannerShowFail(adId, code)
    }
    override fun onInterstitialClose(adId: String, clickAd: Boolean) {
        // A close is reported to the app as the banner being removed.
        SdkCore.listener?.onBannerRemoved(adId)
    }
}
