/*
 * Hands an HTTP error to the purchase logger with the caller's callback, passing the status code
 * and the unformatted message for billing code 130007.
 */
package app.strategy

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response

/**
 * HTTP Error Callback Reporter
 * 
 * 统计 HTTP 错误回调的情况
 */
internal class HttpErrorCallbackReporter(
    private val response: Response,
    private val callback: (Boolean, String, Int, String) -> Unit
) {
    suspend fun report() {
        val httpCode = response.code
        val message = BillingCode.getMessageByCode(130007)
        HttpClientHolder.logPurchaseWithCallback(httpCode, callback, 130007, message)  // 130007: HTTP 错误回调
    }
}
