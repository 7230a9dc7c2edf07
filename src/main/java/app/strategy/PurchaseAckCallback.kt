package app.strategy

import ad.show.SdkHolder

class PurchaseAckCallback(
    private val code: Int,
    private val message: String
) {

    suspend fun run() {
        val ctx = SdkHolder.SdkCore.application
        SdkHolder.SdkCore.listener?.onAckPurchaseCallBack(false, message)
    }
}
