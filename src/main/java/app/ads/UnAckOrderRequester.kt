package app.ads

import ad.show.SdkCore
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.UnAckOrderRequest

internal suspend fun requestUnAckOrders() {
    val ctx = SdkCore.application
    AppLogger.logDebugWithTag(AppLogger.tag, "")

    val deviceId = if (!SdkCore.initialized) {
        AppLogger.logDebugWithTag(AppLogger.tag, "")
        ""
    } else {
        app.device.DeviceIds.getDeviceId()
    }

    val sdkAppId = SdkCore.loadSdkConfig()?.sdk_app_id

    if (deviceId.isNullOrBlank()) {
        ApiClient.postToMainThread(-1, "")
        return
    }
    if (sdkAppId.isNullOrBlank()) {
        ApiClient.postToMainThread(-1, "")
        return
    }

    val unAckOrderRequest = UnAckOrderRequest(
        sdkAppId,
        deviceId,
        (System.currentTimeMillis() / 1000).toInt(),
        RequestSigner.getVersionName(SdkCore.requireApplication()),
        EvlaLinSdk.getSDKVersionName(SdkCore.requireApplication()),
        RequestSigner.getTimeZoneId()
    )
    val body = app.device.GsonUtils.toJson(unAckOrderRequest)
    AppLogger.logDebugWithTag(AppLogger.tag, "" + body)

    if (body.isNullOrBlank()) {
        ApiClient.postToMainThread(-1, "")
        return
    }

    val request = try {
        ApiClient.createRequest("", body)
    } catch (e: Exception) {
        ApiClient.postToMainThread(-1, "" + e.message)
        return
    }

    ApiClient.httpClient.newCall(request)
        .enqueue(RequestCallback("", request, { logFailure(it) }, { parseResponse(it) }))
}
