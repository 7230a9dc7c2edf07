package app.strategy

import com.google.gson.JsonSyntaxException
import kotlin.jvm.functions.Function4
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class CreateOrderSender(
    private val callback: Function4<*, *, *, *, *>,
    private val id: String,
    private val pm: Int
) {

    suspend fun send() {
        // Stored for the asynchronous order response
        PurchaseHelper.purchaseCallback = callback

        val sdkConfig = com.ad.show.SdkHolder.SdkCore.loadSdkConfig()
        val appId = sdkConfig?.sdk_app_id
        val token = com.ad.show.Logs.DeviceIdentity.instance.getDeviceToken()

        if (appId.isNullOrBlank()) {
            PurchaseHelper.instance.logPurchaseMessage(id, 220001, com.evlaLin.mediation.sdk.bean.BillingCode.getMessageByCode(
                220001))
            return
        }

        if (token.isNullOrBlank()) {
            PurchaseHelper.instance.logPurchaseMessage(id, 220002, com.evlaLin.mediation.sdk.bean.BillingCode.getMessageByCode(
                220002))
            return
        }

        val timestamp = (System.currentTimeMillis() / 1000).toInt()
        val appVersion = RequestSigner.getAppVersionName(com.ad.show.SdkHolder.SdkCore.getApplication())
        val sdkVersion = com.evlaLin.mediation.sdk.EvlaLinSdk.getSDKVersionName(com.ad.show.SdkHolder.SdkCore.getApplication())
        val language = RequestSigner.getTimeZoneId()

        val requestBody = com.evlaLin.mediation.sdk.bean.CreateOrderRequest(
            appId, token, pm, id, timestamp, appVersion, sdkVersion, language
        )

        try {
            val jsonBody = com.ad.show.Logs.JsonUtils.toJson(requestBody)
            val logMsg = StringDecoder.decode("", "") + jsonBody
            com.ad.show.Logs.AppLogger.logDebug(com.ad.show.Logs.AppLogger.TAG, logMsg)

            if (!jsonBody.isNullOrBlank()) {
                val encryptedBody = com.billing.UnAckStore.CryptoUtil.encrypt(jsonBody)
                val body = encryptedBody.toRequestBody(PurchaseHelper.mediaType)

                val request = Request.Builder()
                    .url(StringDecoder.decode("", ""))
                    .post(body)
                    .build()
                val okHttpCall = PurchaseHelper.httpClient.newCall(request)
                okHttpCall.enqueue(CreateOrderCallback(request, id))
            } else {
                PurchaseHelper.instance.logPurchaseMessage(id, 220005, com.evlaLin.mediation.sdk.bean.BillingCode.getMessageByCode(
                    220005))
            }
        } catch (jsonEx: JsonSyntaxException) {
            PurchaseHelper.instance.logPurchaseMessage(id, 220004, com.evlaLin.mediation.sdk.bean.BillingCode.getMessageByCode(
                220004))
        } catch (e: Exception) {
            PurchaseHelper.instance.logPurchaseMessage(id, 220005, com.evlaLin.mediation.sdk.bean.BillingCode.getMessageByCode(
                220005))
        }
    }
}
