/*
 * Tells any registered listener that acknowledging this purchase token failed.
 */
package app.ads

import ad.show.SdkCore

internal suspend fun notifyAckFailure(billingResponseCode: Int, purchaseToken: String) {
    val ctx = SdkCore.application
    SdkCore.listener?.onAckPurchaseCallBack(false, purchaseToken)
}
