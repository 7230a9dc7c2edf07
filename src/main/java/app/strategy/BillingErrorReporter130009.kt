/*
 * Reports a failed purchase by passing the response's HTTP status, the fixed billing code 130009
 * and its message, with the optional callback, to PurchaseHelper.
 */
package app.strategy

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response

object BillingErrorReporter130009 {
    suspend fun report(
        response: Response,
        callback: ((Int,String, Int?, PurchaseRewardPayload?) -> Unit)?,
    ) {
        val code = 130009
        PurchaseHelper.logPurchaseWithCallback(
            response.code, callback, code, BillingCode.getMessageByCode(code)
        )
    }
}
