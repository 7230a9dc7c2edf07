/*
 * Turns an IOException on the order's request into a handleRetryFailure report with code 500003
 * and status -1.
 */
package app.ads

import com.evlaLin.mediation.sdk.bean.BillingCode
import java.io.IOException

internal suspend fun ackFailureHandler(orderId: String, e: IOException) {
    ApiClient.handleRetryFailure(
        -1,
        BillingCode.getMessageByCode(500003),
        500003,
        orderId
    )
}
