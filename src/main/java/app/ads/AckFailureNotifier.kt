package app.ads

import ad.callbacks.SdkCore

internal suspend fun notifyAckFailure(billingResponseCode: Int, purchaseToken: String) {
    val ctx = SdkCore.application
    SdkCore.listener?.onAckPurchaseCallBack(false, purchaseToken)
}
