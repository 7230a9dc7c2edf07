/*
 * Forwards interstitial show, failure and close events to the SDK-wide listener under the
 * placement given at construction, not the placementId each event carries. When notifyListener is
 * false, every event is dropped.
 */
package ad.show

import ad.display.AdEventListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class InterstitialEventNotifier(
    val placement: String,
    val notifyListener: Boolean
) : AdEventListener {
    override fun onShowFailed(placementId: String, error: AdErrorCode) {
        if (notifyListener) {
            SdkCore.application
            SdkCore.listener?.onInterstitialShowFail(placement, error)
        }
    }

    override fun onShown(placementId: String) {
        if (notifyListener) {
            SdkCore.application
            SdkCore.listener?.onInterstitialShow(placement)
        }
    }

    /**
     * isPurchased is ignored; a close always becomes onInterstitialClose for the constructor
     * placement.
     */
    override fun onClosed(placementId: String, isPurchased: Boolean) {
        if (notifyListener) {
            SdkCore.listener?.onInterstitialClose(placement)
        }
    }
}
