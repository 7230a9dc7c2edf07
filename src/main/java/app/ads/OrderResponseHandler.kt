/*
 * Turns the HTTP response of an order-creation request into a purchase callback result. A non-2xx
 * status becomes error 220006, with the HTTP status code formatted into its message. Otherwise the
 * body is logged, parsed into CreateOrderResponse and handed to handleCreateOrderResponse.
 */
package app.ads

import app.device.AppLogger
import app.purchase.ResultListener
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.bean.CreateOrderResponse
import java.util.Locale
import okhttp3.Response

internal suspend fun ApiClient.handleOrderResponse(
    response: Response,
    sdkOrderId: String,
    callback: ResultListener,
) {
    if (!response.isSuccessful) {
        val code = 220006
        val message = String.format(
            Locale.ENGLISH,
            BillingCode.getMessageByCode(code),
            response.code
        )
        notifyPurchaseError(sdkOrderId, callback, code, message)
        return
    }

    // string() consumes the body, so it is read once into a local that serves both logging and
    // parsing.
    val responseBodyString = response.body!!.string()
    AppLogger.logDebugWithTag(
        AppLogger.tag,
        StringPool["", ""] + responseBodyString
    )

    // A JsonSyntaxException from parsing or from handling the order is reported as a parse failure
    try {
        // Gson yields null for empty input, and that null is turned into the same parse error
        // 220004.
        val createOrderResponse: CreateOrderResponse = Gson().fromJson(
            responseBodyString,
            CreateOrderResponse::class.java
        ) ?: throw JsonSyntaxException(responseBodyString)
        handleCreateOrderResponse(createOrderResponse, sdkOrderId, callback)
    } catch (e: JsonSyntaxException) {
        notifyPurchaseError(
            sdkOrderId,
            callback,
            220004,
            BillingCode.getMessageByCode(220004)
        )
    }
}
