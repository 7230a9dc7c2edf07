/*
 * Builds and sends the request that fetches unacknowledged orders. It takes the device token,
 * which is empty when the SDK core is not initialised, and sdk_app_id from the SDK config, and
 * stops with a -1 log entry if either is blank. Otherwise it serialises an UnAckOrderRequest,
 * encrypts the JSON, posts it with PurchaseHelper's shared client and leaves the reply to
 * UnAckOrderCallback.
 */
package app.strategy

import ad.show.SdkHolder
import app.util.AppLogger
import app.util.DeviceIdentity
import app.util.JsonUtils
import billing.CryptoUtil
import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.UnAckOrderRequest
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** 拉取未确认订单。 */
internal class UnAckOrderSyncJob {
    suspend fun run() {
        val owner = PurchaseHelper.instance
        val app = SdkHolder.SdkCore.application

        AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
        // An uninitialised core yields an empty uid, which the blank check below then rejects.
        val appUid = if (!SdkHolder.SdkCore.initialized)  {
            AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
            ""
        } else {
            DeviceIdentity.instance.getDeviceToken()
        }
        val sdkCfg = SdkHolder.SdkCore.loadSdkConfig()
        val appId = sdkCfg?.sdk_app_id

        if (appUid.isNullOrBlank()) {
            PurchaseHelper.logPurchaseAction(
                owner,
                -1, StringDecoder.decode("", "")
            )
            return
        }
        if (appId.isNullOrBlank()) {
            PurchaseHelper.logPurchaseAction(
                owner,
                -1, StringDecoder.decode("", "")
            )
            return
        }

        // time is epoch seconds cut to Int, e.g. 12,345 ms gives 12.
        val reqOrder = UnAckOrderRequest(
            sdk_app_id = appId,
            app_uid = appUid,
            time = (System.currentTimeMillis() / 1000L).toInt(),
            app_version = RequestSigner.getAppVersionName(SdkHolder.SdkCore.requireApplication()),
            sdk_version = EvlaLinSdk.getSDKVersionName(SdkHolder.SdkCore.requireApplication()),
            time_zone_id = RequestSigner.getTimeZoneId()
        )

        try {
            val json = JsonUtils.toJson(reqOrder)

            AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", "") + json)

            if (json.isNullOrBlank()) {
                PurchaseHelper.logPurchaseAction(
                    owner,
                    -1, StringDecoder.decode("", "")
                )
                return
            }

            // Only the encrypted form is sent, as a body typed with PurchaseHelper.mediaType.
            val encryptedJson = CryptoUtil.encrypt(json)
            AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", "") + encryptedJson)
            val body = encryptedJson.toRequestBody(PurchaseHelper.mediaType)

            val request = Request.Builder()
                .url(StringDecoder.decode("", ""))
                .post(body)
                .build()

            // enqueue returns at once, so run finishes before the reply arrives; network errors
            // then reach the callback, not these catch blocks.
            PurchaseHelper.httpClient.newCall(request).enqueue(UnAckOrderCallback(request))
        } catch (e: JsonSyntaxException) {
            PurchaseHelper.logPurchaseAction(
                owner,
                -1, StringDecoder.decode("", "")
            )
        } catch (e: Exception) {
            PurchaseHelper.logPurchaseAction(
                owner,
                -1, StringDecoder.decode("", "") + e.message
            )
        }
    }
}
