/*
 * Builds a request for this device's unacknowledged orders and enqueues it with logFailure and
 * parseResponse as callbacks; if the device ID, app ID, JSON body or request building is missing
 * or fails, it instead reports locally tracked purchases through fetchUnAckPurchases with code -1.
 */
package app.ads

import ad.show.SdkCore
import app.device.AppLogger
import app.device.DeviceIds
import app.device.GsonUtils
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.UnAckOrderRequest

internal suspend fun requestUnAckOrders() {
    val ctx = SdkCore.application
    AppLogger.logDebugWithTag(AppLogger.tag, "")

    // Before initialization the device ID is left empty, which sends the call down the fallback
    // below.
    val deviceId = if (!SdkCore.initialized) {
        AppLogger.logDebugWithTag(AppLogger.tag, "")
        ""
    } else {
        DeviceIds.getDeviceId()
    }

    val sdkAppId = SdkCore.loadSdkConfig()?.sdk_app_id

    if (deviceId.isNullOrBlank()) {
        fetchUnAckPurchases(-1, "")
        return
    }
    if (sdkAppId.isNullOrBlank()) {
        fetchUnAckPurchases(-1, "")
        return
    }

    // The timestamp argument is whole seconds since the epoch, truncated to Int.
    val unAckOrderRequest = UnAckOrderRequest(
        sdkAppId,
        deviceId,
        (System.currentTimeMillis() / 1000).toInt(),
        RequestSigner.getVersionName(SdkCore.requireApplication()),
        EvlaLinSdk.getSDKVersionName(SdkCore.requireApplication()),
        RequestSigner.getTimeZoneId()
    )
    val body = GsonUtils.toJson(unAckOrderRequest)
    AppLogger.logDebugWithTag(AppLogger.tag, "" + body)

    if (body.isNullOrBlank()) {
        fetchUnAckPurchases(-1, "")
        return
    }

    val request = try {
        ApiClient.createRequest("", body)
    } catch (e: Exception) {
        fetchUnAckPurchases(-1, "" + e.message)
        return
    }

    ApiClient.httpClient.newCall(request)
        .enqueue(RequestCallback("", request, ::logFailure, ::parseResponse))
}
