package ad.callbacks

import com.evlaLin.mediation.sdk.enums.AdErrorCode
import ad.core.AdEventListener

class RewardVideoListenerAdapter : AdEventListener {
    override fun onRewardShowNoop(slotId: String) {
        SdkCore.dismissLoadingDialog()
        val listener = SdkCore.listener
        listener?.onRewardVideoShow(slotId)
    }

    override fun onRewardCloseNoop(slotId: String, success: Boolean) {
        SdkCore.dismissLoadingDialog()
        val listener = SdkCore.listener
        listener?.onRewardVideoClose(slotId, success)
    }

    override fun onRewardShowFailNoop(slotId: String, errorCode: AdErrorCode) {
        SdkCore.dismissLoadingDialog()
        val listener = SdkCore.listener
        listener?.onRewardVideoShowFail(slotId, errorCode)
    }
}
