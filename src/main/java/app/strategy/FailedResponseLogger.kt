/*
 * Logs a failed HTTP reply's status code through PurchaseHelper.logPurchaseAction, appending the
 * code to the message too.
 */
package app.strategy

import okhttp3.Response

internal class FailedResponseLogger(private val response: Response) {
    suspend fun run() {
        PurchaseHelper.logPurchaseAction(
            PurchaseHelper.instance,
            response.code, StringDecoder.decode("", "") + response.code
        )
    }
}
