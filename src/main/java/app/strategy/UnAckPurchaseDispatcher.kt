/*
 * Hands the list of unacknowledged purchases to the SDK core's listener, and does nothing when no
 * listener is set.
 */
package app.strategy

import ad.show.SdkCore
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean

internal class UnAckPurchaseDispatcher(private val purchases: List<UnAckOrderBean>) {
    suspend fun run() {
        val app = SdkCore.application
        val listener = SdkCore.listener
        listener?.onUnAckPurchaseListFetched(purchases)
    }
}
