package app.ads

import ad.show.SdkCore
import app.device.Utils
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.UnAckOrderRequest

internal suspend fun requestUnAckOrders() {
    val ctx = SdkCore.application
    Utils.AppLogger.logDebugWithTag(Utils.AppLogger.tag, "")

    val deviceId = if (!SdkCore.initialized) {
        Utils.AppLogger.logDebugWithTag(Utils.AppLogger.tag, "")
        ""
    } else {
        Utils.DeviceIds.getDeviceId()
    }

    val sdkAppId = SdkCore.loadSdkConfig()?.sdk_app_id

    if (deviceId.isNullOrBlank()) {
        ApiClient.failure(-1, "")
        return
    }
    if (sdkAppId.isNullOrBlank()) {
        ApiClient.failure(-1, "")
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
    val body = Utils.GsonUtils.toJson(unAckOrderRequest)
    Utils.AppLogger.logDebugWithTag(Utils.AppLogger.tag, "" + body)

    if (body.isNullOrBlank()) {
        ApiClient.failure(-1, "")
        return
    }

    val request = try {
        ApiClient.createRequest("", body)
    } catch (e: Exception) {
        ApiClient.failure(-1, "" + e.message)
        return
    }

    ApiClient.httpClient.newCall(request)
        .enqueue(AckCallback(ctx = "", baseReq = request, logFailure = LogFailureCoroutine(), responseParse = ResponseParseCoroutine()))
}
