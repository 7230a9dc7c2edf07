/*
 * Logs an IOException against its order, filling the exception's message into the template for
 * billing code 220003.
 */
package app.strategy

import com.evlaLin.mediation.sdk.bean.BillingCode
import java.io.IOException
import java.util.Locale

/**
 * IO Error Reporter
 * 
 * 统计 IOException 的情况
 */
internal class IoErrorReporter(
    private val orderId: String,
    private val error: IOException
) {
    suspend fun report() {
        // error.message is nullable and is passed to the template unchanged.
        val detailMessage = String.format(
            Locale.ENGLISH,
            BillingCode.getMessageByCode(220003),
            error.message
        )
        HttpClientHolder.logPurchaseMessage(orderId, 220003, detailMessage)  // 220003: HTTP 异常
    }
}
