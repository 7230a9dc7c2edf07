/*
 * Interprets the HTTP reply of a data check for a ValidationCheck. A non-2xx status is reported
 * through ApiClient.notifyPurchaseFailure with code 130004 and the HTTP status. An empty or
 * unparseable body is reported the same way with code 130003 and status -1. A parsed
 * DataCheckResponse goes to ApiClient.handleDataCheckResponse together with the HTTP status.
 */
package app.ads

import app.device.AppLogger
import app.purchase.ValidationCheck
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.bean.DataCheckResponse
import okhttp3.Response
import java.util.Locale

internal suspend fun dataCheckResponseHandler(handler: ValidationCheck, response: Response) {
    // HTTP non-success
    if (!response.isSuccessful) {
        // The 130004 message serves as a format string with the HTTP status as its argument;
        // Locale.ENGLISH keeps the digits independent of the device locale.
        val wrappedMessage = String.format(
            Locale.ENGLISH,
            BillingCode.getMessageByCode(130004),
            response.code
        )
        ApiClient.notifyPurchaseFailure(
            response.code,
            handler,
            130004,
            wrappedMessage
        )
        return
    }

    val responseBody = response.body!!.string()
    AppLogger.logDebug("" + "" + responseBody)

    try {
        val dataCheckResponse = Gson().fromJson(responseBody, DataCheckResponse::class.java) ?: throw JsonSyntaxException(responseBody)
        ApiClient.handleDataCheckResponse(dataCheckResponse, response.code, handler)
    } catch (e: JsonSyntaxException) {
        ApiClient.notifyPurchaseFailure(
            -1,
            handler,
            130003,
            BillingCode.getMessageByCode(130003)
        )
    }
}
