/*
 * Converts every tracked purchase into an UnAckOrderBean, hands the list to the listener if one is
 * set, then logs the code and message it was called with.
 */
package app.ads

import ad.show.SdkCore
import app.device.AppLogger
import app.purchase.PurchaseTracker
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean

internal suspend fun fetchUnAckPurchases(code: Int, msg: String) {
    val purchases = PurchaseTracker.purchasesByToken.values.toList().map { info ->
        AppLogger.logDebugWithTag(AppLogger.tag, "" + "" + info.product)
        UnAckOrderBean(info.purchaseToken, info.product, info.quantity)
    }

    SdkCore.listener?.onUnAckPurchaseListFetched(purchases)
    AppLogger.logErrorWithTag(AppLogger.tag, "" + "" + code + "" + msg)
}
