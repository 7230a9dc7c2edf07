/*
 * Turns an IOException from the order-creation call into a 220003 error on the ResultListener,
 * formatting the exception message into that code's message. CreateOrderJob fills orderId with its
 * productId.
 */
package app.ads

import app.purchase.ResultListener
import com.evlaLin.mediation.sdk.bean.BillingCode
import java.io.IOException
import java.util.Locale

class PaymentFailureHandler(
    private val orderId: String,
    private val listener: ResultListener
) {
    suspend fun run(error: IOException) {
        ApiClient.notifyPurchaseError(
            orderId, listener,
            220003,
            String.format(
                Locale.ENGLISH,
                BillingCode.getMessageByCode(220003),
                error.message
            )
        )
    }
}
