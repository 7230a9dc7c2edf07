package app.strategy

import com.google.gson.JsonSyntaxException
import kotlin.jvm.functions.Function4
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class PayRequestSender(
    private val token: String?,
    private val callback: Function4<*, *, *, *, *>,
    private val func: String,
    private val arg: String,
    private val id: Int,
    private val param: String,
    private val data: String?,
    private val value: Double,
    private val type: String,
    private val extra: String
) {

    suspend fun send() {
        if (token.isNullOrEmpty()) {
            PurchaseHelper.instance.logPurchaseWithCallback(
                -1,
                callback,
                130001,
                com.evlaLin.mediation.sdk.bean.BillingCode.getMessageByCode(130001)
            )
            return
        }

        val apiToken = com.ad.show.Logs.DeviceIdentity.instance.getDeviceToken() ?: StringDecoder.decode("", "")
        val userId = data ?: StringDecoder.decode("", "")
        val timestamp = (System.currentTimeMillis() / 1000).toInt()
        val appVersion = RequestSigner.getAppVersionName(com.ad.show.SdkHolder.SdkCore.getApplication())
        val sdkVersion = com.evlaLin.mediation.sdk.EvlaLinSdk.getSDKVersionName(com.ad.show.SdkHolder.SdkCore.getApplication())
        val language = RequestSigner.getTimeZoneId()

        val requestBody = com.evlaLin.mediation.sdk.bean.XXXRequest(
            token,
            func,
            arg,
            apiToken,
            id,
            param,
            userId,
            value,
            type,
            extra,
            timestamp,
            appVersion,
            sdkVersion,
            language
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
                okHttpCall.enqueue(RetryCallback(request, callback))
            } else {
                PurchaseHelper.instance.logPurchaseWithCallback(-1, callback, 130005, com.evlaLin.mediation.sdk.bean.BillingCode.getMessageByCode(
                    130005))
            }
        } catch (jsonEx: JsonSyntaxException) {
            PurchaseHelper.instance.logPurchaseWithCallback(-1, callback, 130003, com.evlaLin.mediation.sdk.bean.BillingCode.getMessageByCode(
                130003))
        } catch (e: Exception) {
            PurchaseHelper.instance.logPurchaseWithCallback(-1, callback, 130005, com.evlaLin.mediation.sdk.bean.BillingCode.getMessageByCode(
                130005))
        }
    }
}
