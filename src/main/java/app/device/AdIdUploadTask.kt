package app.device

import ad.callbacks.AppHolder
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import org.json.JSONObject
import strings.StringDecoder

suspend fun AdIdUploadTask() {
    try {
        val context = AppHolder.getApplication()
        val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
        val gaid = adInfo.id

        if (gaid != null && gaid != MmkvStorage.getString(StringDecoder.decode("", ""), "")) {
            MmkvStorage.putString(StringDecoder.decode("", ""), gaid)

            val properties = JSONObject().apply {
                put(StringDecoder.decode("", ""), gaid)
            }

            ThinkingAnalyticsHelper.getThinkingAnalytics()?.user_set(properties)
        }
    } catch (e: Exception) {
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", "") + e.message)
    }
}
