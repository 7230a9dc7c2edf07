package ad.show

import ad.display.AdEventListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * Relays reward-ad lifecycle events to the SDK's listener, calling
 * [SdkCore.scheduleAttributionTimeout] before each one.
 */
class RewardCallbackForwarder : AdEventListener {
    override fun onClose(placementId: String, rewarded: Boolean) {
        SdkCore.scheduleAttributionTimeout()
        SdkCore.listener?.onRewardVideoClose(placementId, rewarded)
    }
    override fun onShowFail(placementId: String, code: AdErrorCode) {
        SdkCore.scheduleAttributionTimeout()
        SdkCore.listener?.onRewardVideoShowFail(placementId, code)
    }
    override fun onShow(placementId: String) {
        SdkCore.scheduleAttributionTimeout()
        SdkCore.listener?.onRewardVideoShow(placementId)
    }
}
