/*
 * Logs a failed create-order response against its order, filling the response's own code into the
 * message template for billing code 220007.
 */
package app.strategy

import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.bean.CreateOrderResponse
import java.util.Locale

/**
 * CreateOrder Error Reporter
 * 
 * 上报 CreateOrder 接口返回的错误 code
 */
internal class CreateOrderErrorReporter(
    private val orderId: String,
    private val response: CreateOrderResponse
) {
    suspend fun report() {
        // A fixed locale keeps number formatting the same on every device.
        val detailMessage = String.format(
            Locale.ENGLISH,
            BillingCode.getMessageByCode(220007),
            response.code
        )
        HttpClientHolder.logPurchaseMessage(orderId, 220007, detailMessage)  // 220007: CreateOrder 失败
    }
}
