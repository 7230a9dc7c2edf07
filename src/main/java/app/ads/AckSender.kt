/*
 * Builds and sends the acknowledgement request for one order, stopping at the first failed check.
 * A blank sdk_app_id, a blank orderId, or a request that cannot be serialized or built is reported
 * to ApiClient.handleRetryFailure with status -1 and its own code (500001, 500002, 500005).
 * Otherwise the call is enqueued on ApiClient.httpClient. RequestCallback then hands the outcome
 * to ackFailureHandler or ackResponseHandler.
 */
package app.ads

import ad.show.SdkCore
import app.device.AppLogger
import app.device.GsonUtils
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.AckRequest
import com.evlaLin.mediation.sdk.bean.BillingCode
import strings.StringDecoder

internal suspend fun sendAck(orderId: String) {
    // ── 1. Resolve sdkAppId ────────────────────────────────────────────────────
    val sdkAppId = SdkCore.loadSdkConfig()?.sdk_app_id ?: ""
    if (sdkAppId.isBlank()) {
        ApiClient.handleRetryFailure(
            -1,
            BillingCode.getMessageByCode(500001),
            500001,
            orderId
        )
        return
    }

    if (orderId.isBlank()) {
        ApiClient.handleRetryFailure(
            -1,
            BillingCode.getMessageByCode(500002),
            500002,
            orderId
        )
        return
    }

    // ── 2. Build request body ──────────────────────────────────────────────────
    val timeStamp = (System.currentTimeMillis() / 1000).toInt()
    val body = AckRequest(
        sdkAppId,
        orderId,
        timeStamp,
        RequestSigner.getVersionName(SdkCore.requireApplication()),
        EvlaLinSdk.getSDKVersionName(SdkCore.requireApplication()),
        RequestSigner.getTimeZoneId()
    )

    val json = GsonUtils.toJson(body)
    AppLogger.logDebug("" + "" + json)
    if (json.isNullOrBlank()) {
        ApiClient.handleRetryFailure(
            -1,
            BillingCode.getMessageByCode(500005),
            500005,
            orderId
        )
        return
    }

    // ── 3. Build HTTP request ───────────────────────────────────────────────────
    val httpRequest = try {
        // Any exception while creating the request is reported with the same 500005 code as an
        // empty JSON body, and nothing is sent.
        ApiClient.createRequest(StringDecoder.decode("", ""), json)
    } catch (e: Exception) {
        ApiClient.handleRetryFailure(
            -1,
            BillingCode.getMessageByCode(500005),
            500005,
            orderId
        )
        return
    }

    // ── 4. Enqueue ─────────────────────────────────────────────────────────────
    val url = StringDecoder.decode("", "")
    ApiClient.httpClient.newCall(httpRequest).enqueue(
        RequestCallback(
            url,
            httpRequest,
            { e -> ackFailureHandler(orderId, e) },
            { response -> ackResponseHandler(orderId, response) }
        )
    )
}
