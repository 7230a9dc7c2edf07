/*
 * Submits a full order, with product, price, currency, payer, notify URL and client details, as
 * JSON and routes the response to dataCheckResponseHandler. Unlike CreateOrderJob, only a null or
 * empty appId stops the job. A missing device id or extra is replaced by a decoded fallback
 * instead of being reported. Each failure goes to ApiClient.notifyPurchaseFailure with -1, a
 * BillingCode number and its message. The HTTP call is enqueued, so run returns before the result
 * reaches the listener.
 */
package app.ads

import ad.show.SdkCore
import ad.callbacks.StringWithSuffix
import app.device.AppLogger
import app.device.DeviceIds
import app.device.GsonUtils
import app.purchase.ValidationCheck
import strings.StringDecoder
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.bean.XXXRequest

class SubmitOrderJob(
    private val appId: String?,
    private val listener: ValidationCheck,
    private val productId: String,
    private val productName: String,
    private val quantity: Int,
    private val currency: String,
    private val extra: String?,
    private val price: Double,
    private val payerName: String,
    private val notifyUrl: String
) {
    suspend fun run() {
        // isNullOrEmpty lets a whitespace-only appId through, whereas CreateOrderJob rejects blank
        // ids.
        if (!appId.isNullOrEmpty()) {
            // A null device id does not stop the job, because the decoded fallback is sent in its
            // place.
            val deviceId =
                DeviceIds.getDeviceId() ?: StringDecoder.decode("", "")
            val transactionExtra = extra ?: StringDecoder.decode("", "")
            // Unix time in seconds
            val timestamp = (System.currentTimeMillis() / 1000).toInt()
            val versionName =
                RequestSigner.getVersionName(SdkCore.requireApplication())
            val sdkVersion = EvlaLinSdk.getSDKVersionName(SdkCore.requireApplication())
            val timezone = RequestSigner.getTimeZoneId()

            val request = XXXRequest(
                appId,
                productId,
                productName,
                deviceId,
                quantity,
                currency,
                transactionExtra,
                price,
                payerName,
                notifyUrl,
                timestamp,
                versionName,
                sdkVersion,
                timezone
            )

            // A blank serialization is reported as 130005, the same code used when the request
            // cannot be built.
            val jsonPayload = GsonUtils.toJson(request)
            val logMessage = StringWithSuffix.buildStringWith("", "", StringBuilder(), jsonPayload)
            AppLogger.logDebugWithTag(AppLogger.getTag(), logMessage)

            if (!jsonPayload.isNullOrBlank()) {
                val okhttpRequest = try {
                    ApiClient.createRequest(
                        StringDecoder.decode("", ""),
                        jsonPayload
                    )
                } catch (_: Exception) {
                    ApiClient.notifyPurchaseFailure(
                        -1, listener, 130005,
                        BillingCode.getMessageByCode(130005)
                    )
                    // Returning here means no call is enqueued after 130005 is reported.
                    return
                }

                val logTag = StringDecoder.decode("", "")

                // Transport errors go to PaymentErrorHandler as 130002, and any response goes to
                // dataCheckResponseHandler with the same listener.
                ApiClient.httpClient.newCall(okhttpRequest).enqueue(
                    RequestCallback(
                        logTag,
                        okhttpRequest,
                        PaymentErrorHandler(listener)::run,
                        { response -> dataCheckResponseHandler(listener, response) }
                    )
                )
            } else {
                ApiClient.notifyPurchaseFailure(
                    -1, listener, 130005,
                    BillingCode.getMessageByCode(130005)
                )
            }

        } else {
            // Reached only when appId is null or empty, so nothing is built or sent.
            ApiClient.notifyPurchaseFailure(
                -1,
                listener,
                130001,
                BillingCode.getMessageByCode(130001)
            )
        }
    }
}
