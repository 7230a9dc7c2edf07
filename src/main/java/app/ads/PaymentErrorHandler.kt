/*
 * Turns an IOException from an order submission into a 130002 failure on the ValidationCheck
 * listener, formatting the exception message into that code's message and passing -1 as the first
 * argument.
 */
package app.ads

import app.purchase.ValidationCheck
import com.evlaLin.mediation.sdk.bean.BillingCode
import java.io.IOException
import java.util.Locale

class PaymentErrorHandler(private val listener: ValidationCheck) {
    suspend fun run(error: IOException) {
        ApiClient.notifyPurchaseFailure(
            -1,
            listener,
            130002,
            String.format(
                Locale.ENGLISH,
                BillingCode.getMessageByCode(130002),
                error.message
            )
        )
    }
}
