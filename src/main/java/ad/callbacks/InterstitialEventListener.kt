/*
 * Relays interstitial show, show-failure and close events to SdkCore.listener, reporting the
 * placement fixed at construction rather than the adId each event carries; when notifyListener is
 * false every event is dropped, as is each event while no listener is set.
 */
package ad.callbacks

import ad.core.AdEventListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode

internal class InterstitialEventListener(
    private val placement: String,
    private val notifyListener: Boolean
) : AdEventListener {

    override fun onInterstitialShow(adId: String) {
        if (notifyListener) {
            SdkCore.listener?.onInterstitialShow(placement)
        }
    }

    override fun onInterstitialShowFail(adId: String, code: AdErrorCode) {
        if (notifyListener) {
            SdkCore.listener?.onInterstitialShowFail(placement, code)
        }
    }

    override fun onInterstitialClose(adId: String, clickAd: Boolean) {
        if (notifyListener) {
            SdkCore.listener?.onInterstitialClose(placement)
        }
    }
}
