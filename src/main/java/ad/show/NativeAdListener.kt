/*
 * Relays native ad show, failure and close events to the SDK-wide listener under each event's own
 * placementId, and only when notifyListener is true. A close is reported as onNativeRemoved, and
 * isPurchased is ignored.
 */
package ad.show

import ad.display.AdEventListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class NativeAdListener(val notifyListener: Boolean) : AdEventListener {
    override fun onShowFailed(placementId: String, error: AdErrorCode) {
        if (notifyListener) {
            SdkCore.application
            SdkCore.listener?.onNativeShowFail(placementId, error)
        }
    }

    override fun onShown(placementId: String) {
        if (notifyListener) {
            SdkCore.application
            SdkCore.listener?.onNativeShow(placementId)
        }
    }

    override fun onClosed(placementId: String, isPurchased: Boolean) {
        if (notifyListener) {
            SdkCore.listener?.onNativeRemoved(placementId)
        }
    }
}
