/*
 * Creates a purchase order for one product by posting a JSON request built from the SDK config,
 * device id, quantity and client details, then hands the response to
 * ApiClient.handleOrderResponse. Every failure before sending is reported to the listener through
 * ApiClient.notifyPurchaseError, with a BillingCode number and message, keyed by productId. The
 * call is enqueued on ApiClient.httpClient, so run returns before any network result arrives.
 * Later outcomes reach the listener through RequestCallback.
 */
package app.ads

import ad.show.SdkCore
import ad.callbacks.StringWithSuffix
import app.device.AppLogger
import app.device.DeviceIds
import app.device.GsonUtils
import app.purchase.ResultListener
import strings.StringDecoder
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.bean.CreateOrderRequest

class CreateOrderJob(
    private val productId: String,
    private val listener: ResultListener,
    private val quantity: Int
) {
    suspend fun run() {
        // A missing config and a null sdk_app_id both give null here, and the first branch below
        // treats null the same as a blank id.
        val sdkAppId = SdkCore.loadSdkConfig()?.sdk_app_id
        val deviceId = DeviceIds.getDeviceId()

        when {
            // The order of the branches matters: when both the app id and the device id are
            // missing, only 220001 is reported.
            sdkAppId.isNullOrBlank() -> {
                ApiClient.notifyPurchaseError(
                    productId, listener,
                    220001,
                    BillingCode.getMessageByCode(220001)
                )
            }

            deviceId.isNullOrBlank() -> {
                ApiClient.notifyPurchaseError(
                    productId, listener,
                    220002,
                    BillingCode.getMessageByCode(220002)
                )
            }

            else -> {
                // Unix time in seconds
                val timestamp = (System.currentTimeMillis() / 1000).toInt()
                val versionName =
                    RequestSigner.getVersionName(SdkCore.requireApplication())
                val sdkVersion = EvlaLinSdk.getSDKVersionName(SdkCore.requireApplication())
                val timezone = RequestSigner.getTimeZoneId()

                val requestBody = CreateOrderRequest(
                    sdkAppId, deviceId, quantity, productId, timestamp,
                    versionName, sdkVersion, timezone
                )

                // An empty or blank serialization is caught below and reported as 220005, the same
                // code used when the request cannot be built.
                val jsonPayload = GsonUtils.toJson(requestBody)
                val logMessage =
                    StringWithSuffix.buildStringWith("", "", StringBuilder(), jsonPayload)
                AppLogger.logDebugWithTag(AppLogger.getTag(), logMessage)

                if (!jsonPayload.isNullOrBlank()) {
                    val okhttpRequest = try {
                        ApiClient.createRequest(
                            StringDecoder.decode("", ""),
                            jsonPayload
                        )
                    } catch (_: Exception) {
                        // Any exception from createRequest ends run here, so nothing is enqueued
                        // and 220005 is the only result the listener gets.
                        ApiClient.notifyPurchaseError(
                            productId, listener,
                            220005,
                            BillingCode.getMessageByCode(220005)
                        )
                        return
                    }

                    val logTag = StringDecoder.decode("", "")

                    // Network failures go to PaymentFailureHandler, which reports 220003 with the
                    // IOException message. Responses go to handleOrderResponse with the same
                    // productId and listener.
                    ApiClient.httpClient.newCall(okhttpRequest).enqueue(
                        RequestCallback(
                            logTag,
                            okhttpRequest,
                            PaymentFailureHandler(productId, listener)::run,
                            { response -> ApiClient.handleOrderResponse(response, productId, listener) }
                        )
                    )
                } else {
                    ApiClient.notifyPurchaseError(
                        productId, listener,
                        220005,
                        BillingCode.getMessageByCode(220005)
                    )
                }
            }
        }
    }
}
