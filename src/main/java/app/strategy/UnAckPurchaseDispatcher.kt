package app.strategy

import ad.show.SdkHolder
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean

internal class UnAckPurchaseDispatcher(private val purchases: List<UnAckOrderBean>) {
    suspend fun run() {
        val app = SdkHolder.SdkCore.application
        val listener = SdkHolder.SdkCore.listener
        listener?.onUnAckPurchaseListFetched(purchases)
    }
}
