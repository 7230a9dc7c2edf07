package ad.show

import ad.display.AdEventListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * Relays reward-ad lifecycle events to the SDK's listener, calling
 * [SdkCore.dismissLoadingDialogOnMain] before each one to close the loading dialog.
 */
class RewardCallbackForwarder : AdEventListener {
    override fun onClosed(placementId: String, rewarded: Boolean) {
        SdkCore.dismissLoadingDialogOnMain()
        SdkCore.listener?.onRewardVideoClose(placementId, rewarded)
    }
    override fun onShowFailed(placementId: String, code: AdErrorCode) {
        SdkCore.dismissLoadingDialogOnMain()
        SdkCore.listener?.onRewardVideoShowFail(placementId, code)
    }
    override fun onShown(placementId: String) {
        SdkCore.dismissLoadingDialogOnMain()
        SdkCore.listener?.onRewardVideoShow(placementId)
    }
}
