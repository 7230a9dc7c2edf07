/*
 * Logs a failed HTTP response against its order, filling the status code into the message template
 * for billing code 220006.
 */
package app.strategy

import com.evlaLin.mediation.sdk.bean.BillingCode
import java.util.Locale
import okhttp3.Response

/**
 * HTTP Failure Reporter
 * 
 * 统计 HTTP 失败的情况
 */
internal class HttpFailureReporter(
    private val orderId: String,
    private val response: Response
) {
    suspend fun report() {
        // A fixed locale keeps number formatting device-independent.
        val detailMessage = String.format(
            Locale.ENGLISH,
            BillingCode.getMessageByCode(220006),
            response.code
        )
        HttpClientHolder.logPurchaseMessage(orderId, 220006, detailMessage)  // 220006: HTTP 失败
    }
}
