/*
 * Passes false and the stored message to SdkCore.listener's onAckPurchaseCallBack, and does
 * nothing when no listener is set.
 */
package app.strategy

import ad.show.SdkCore

class PurchaseAckCallback(
    private val code: Int,
    private val message: String
) {

    suspend fun run() {
        val ctx = SdkCore.application
        SdkCore.listener?.onAckPurchaseCallBack(false, message)
    }
}
