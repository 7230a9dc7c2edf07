package app.ads

import ad.show.SdkCore
import app.device.Utils
import app.device.reportIntEvent
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.bean.AckResponse
import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response

// ── Response handler ───────────────────────────────────────────────────────────

internal suspend fun ackResponseHandler(orderId: String, response: Response) {
    if (!response.isSuccessful) {
        PurchaseOrderClient.handleRetryFailure(
            response.code,
            BillingCode.getMessageByCode(500006),
            500006,
            orderId
        )
        return
    }

    val responseBody = response.body!!.string()
    Utils.logDebugConsole("" + "" + responseBody)

    try {
        val ackResponse = Gson().fromJson(responseBody, AckResponse::class.java)
        val serverCode = response.code
        if (ackResponse.code != 200) {
            PurchaseOrderClient.handleRetryFailure(
                serverCode,
                BillingCode.getMessageByCode(500007),
                500007,
                orderId
            )
        } else {
            SdkCore.listener?.onAckPurchaseCallBack(true, null)
            reportIntEvent(
                status = 0,
                orderId = orderId,
                errorMsg = "",
                success = true
            )
        }
    } catch (_: JsonSyntaxException) {
        PurchaseOrderClient.handleRetryFailure(
            -1,
            BillingCode.getMessageByCode(500004),
            500004,
            orderId
        )
    }
}
