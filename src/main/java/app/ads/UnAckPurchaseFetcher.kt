package app.ads

import ad.show.SdkCore
import app.device.Utils
import app.purchase.PurchaseTracker
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean

internal suspend fun fetchUnAckPurchases(code: Int, msg: String) {
    val purchases = PurchaseTracker.pendingPurchases.values.toList().map { info ->
        Utils.AppLogger.logDebugWithTag(Utils.AppLogger.tag, "" + "" + info.product)
        UnAckOrderBean(info.purchaseToken, info.product, info.quantity)
    }

    SdkCore.listener?.onUnAckPurchaseListFetched(purchases)
    Utils.AppLogger.logErrorWithTag(Utils.AppLogger.tag, "" + "" + code + "" + msg)
}
