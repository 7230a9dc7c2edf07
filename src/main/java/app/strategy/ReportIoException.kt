/*
 * Reports a network IOException under code 130002, formatting the exception message into that
 * code's message template and passing -1 with the callback.
 */
package app.strategy

import com.evlaLin.mediation.sdk.bean.BillingCode
import java.io.IOException
import java.util.Locale

suspend fun reportIoException(
    callback: (Boolean, Int, String, Boolean?) -> Unit,
    e: IOException
) {
    PurchaseReporter.logPurchaseWithCallback(
        -1,
        callback,
        130002,
        String.format(
            Locale.ENGLISH,
            BillingCode.getMessageByCode(130002),
            e.message
        ),
    )
}
