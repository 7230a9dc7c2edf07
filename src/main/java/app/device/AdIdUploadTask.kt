/*
 * Reads the device's advertising ID and, only when it differs from the value last saved in
 * MmkvStorage, saves it and sets it as a user property on the tracker SDK. Any exception is logged
 * and swallowed.
 */
package app.device

import ad.show.SdkCore
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import app.util.ThinkingTracker
import org.json.JSONObject
import strings.StringDecoder

suspend fun AdIdUploadTask() {
    try {
        val context = SdkCore.requireApplication()
        // This Play Services call can block, and it throws if made on the main thread.
        val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
        val gaid = adInfo.id

        if (gaid != null && gaid != MmkvStorage.getString(StringDecoder.decode("", ""), "")) {
            // The ID is stored before sending, even when getSdk() returns null.
            MmkvStorage.putString(StringDecoder.decode("", ""), gaid)

            val properties = JSONObject().apply {
                put(StringDecoder.decode("", ""), gaid)
            }

            ThinkingTracker.getSdk()?.user_set(properties)
        }
    } catch (e: Exception) {
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", "") + e.message)
    }
}
