/*
 * Sorts the HTTP response to one order's acknowledgement request into success or one of three
 * failure codes, each sent to ApiClient.handleRetryFailure. A non-2xx status gives 500006 and a
 * body that is not valid AckResponse JSON gives 500004. A parsed body whose own code is not 200
 * gives 500007. Only a body code of 200 calls the SdkCore listener's onAckPurchaseCallBack(true,
 * null) and ThinkingTracker.trackIndexed.
 */
package app.ads

import ad.show.SdkCore
import app.device.AppLogger
import app.util.ThinkingTracker
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.bean.AckResponse
import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response

// ── Response handler ───────────────────────────────────────────────────────────

internal suspend fun ackResponseHandler(orderId: String, response: Response) {
    if (!response.isSuccessful) {
        ApiClient.handleRetryFailure(
            response.code,
            BillingCode.getMessageByCode(500006),
            500006,
            orderId
        )
        return
    }

    val responseBody = response.body!!.string()
    AppLogger.logDebug("" + "" + responseBody)

    try {
        // Gson returns null for an empty body, so throwing here sends that case down the same
        // 500004 path as malformed JSON.
        val ackResponse = Gson().fromJson(responseBody, AckResponse::class.java) ?: throw JsonSyntaxException(responseBody)
        // The HTTP status, not ackResponse.code, is what gets reported as the failure status.
        val serverCode = response.code
        if (ackResponse.code != 200) {
            ApiClient.handleRetryFailure(
                serverCode,
                BillingCode.getMessageByCode(500007),
                500007,
                orderId
            )
        } else {
            SdkCore.listener?.onAckPurchaseCallBack(true, null)
            ThinkingTracker.trackIndexed(0, orderId, "", true)
        }
    } catch (_: JsonSyntaxException) {
        ApiClient.handleRetryFailure(
            -1,
            BillingCode.getMessageByCode(500004),
            500004,
            orderId
        )
    }
}
