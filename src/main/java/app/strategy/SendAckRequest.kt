/*
 * Builds and sends the acknowledgement request for a purchase order. It checks the configured app
 * id and the order id, then builds an AckRequest from a seconds timestamp, the app and SDK
 * versions and the time zone. It serializes that to JSON, encrypts it and posts it asynchronously,
 * and AckCallback handles the response. Each failure before sending is reported with its own
 * billing code and returns without sending.
 */
package app.strategy

import ad.show.SdkHolder
import app.util.AppLogger
import app.util.JsonUtils
import billing.CryptoUtil
import codec.StringDecoder
import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.AckRequest
import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun sendAckRequest(orderId: String) {

    val config = SdkHolder.loadSdkConfig()
    val sdkAppId = config?.sdk_app_id

    // A missing config or a blank app id stops here with 500001. The order id is checked only
    // afterwards, so when both are bad the report is 500001.
    if (sdkAppId.isNullOrBlank()) {
        PurchaseReporter.fetchAndReportPurchase(
            -1,
            BillingCode.getMessageByCode(500001),
            500001,
            orderId
        )
        return
    }
    if (orderId.isBlank()) {
        PurchaseReporter.fetchAndReportPurchase(
            -1,
            BillingCode.getMessageByCode(500002),
            500002,
            orderId
        )
        return
    }

    // Epoch seconds cast to Int: for example, 1,700,000,000,123 ms becomes 1,700,000,000.
    val timestamp = (System.currentTimeMillis() / 1000).toInt()
    val appVersion = RequestSigner.getAppVersionName(SdkHolder.requireApplication())
    val sdkVersion = EvlaLinSdk.getSDKVersionName(SdkHolder.requireApplication())
    val timeZone = RequestSigner.getTimeZoneId()

    val requestBodyObj = AckRequest(
        sdkAppId,
        orderId,
        timestamp,
        appVersion,
        sdkVersion,
        timeZone
    )

    try {
        val bodyJson = JsonUtils.toJson(requestBodyObj)

        val message = StringDecoder.decode("", "") + bodyJson

        AppLogger.logDebug(AppLogger.TAG, message)

        // A blank serialization is reported under 500005, the same code the generic catch uses.
        if (bodyJson.isNullOrBlank()) {
            PurchaseReporter.fetchAndReportPurchase(
                -1,
                BillingCode.getMessageByCode(500005),
                500005,
                orderId
            )
            return
        }

        val encryptedBodyBase64 = CryptoUtil.encrypt(bodyJson)

        val requestBody = encryptedBodyBase64.toRequestBody(PurchaseReporter.mediaType)
        val request = Request.Builder()
            .url(StringDecoder.decode("", ""))
            .post(requestBody)
            .build()

        val call = PurchaseReporter.httpClient.newCall(request)
        // The callback gets the built request so it can re-enqueue the identical call on failure.
        call.enqueue(AckCallback(request, orderId))
    } catch (e: JsonSyntaxException) {
        PurchaseReporter.fetchAndReportPurchase(
            -1,
            BillingCode.getMessageByCode(500004),
            500004,
            orderId
        )
    } catch (e: Exception) {
        PurchaseReporter.fetchAndReportPurchase(
            -1,
            BillingCode.getMessageByCode(500005),
            500005,
            orderId
        )
    }
}
