/*
 * Resolves a stable device id and registers it with analytics and crash reporting. fetch() asks
 * Google Play services for the advertising id. Any failure is logged and treated as no id. A
 * usable id becomes DeviceIds.deviceId and is saved to MmkvStorage. Otherwise the stored id is
 * reused, or a new one from DeviceIds.generateId is saved. The chosen id is then sent to Adjust,
 * TDAnalytics and Crashlytics, with LoginManager.restoreSession called between those steps.
 */
package app.device

import strings.StringDecoder
import ad.callbacks.StringAppender
import ad.callbacks.StringBuilderResolver
import app.ads.LoginManager
import app.purchase.Crypto
import android.content.Context
import android.text.TextUtils
import cn.thinkingdata.analytics.TDAnalytics
import com.adjust.sdk.Adjust
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import java.io.IOException

class AdIdFetcher(context: Context) {
    private val context = context

    /**
     * Runs entirely on the caller's thread, so every step below, including the blocking lookup,
     * happens before it returns.
     */
    fun fetch() {
        var adInfo: AdvertisingIdClient.Info? = null
        try {
            // getAdvertisingIdInfo blocks, and it throws if called on the main thread; that case
            // falls through to the generic Exception catch below.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (exception: GooglePlayServicesNotAvailableException) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", "") + exception.message)
        } catch (exception: GooglePlayServicesRepairableException) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", "") + exception.message)
        } catch (exception: IOException) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", "") + exception.message)
        } catch (exception: Exception) {
            AppLogger.logDebugWithTag(
                AppLogger.tag,
                StringDecoder.decode("", "") + exception.javaClass.simpleName + StringDecoder.decode("", "") + exception.message
            )
        }

        // Null whenever any catch above ran, which sends control to the fallback branch.
        val adId = adInfo?.id
        // Builds a debug line from the id and the limit-ad-tracking flag. Either may be null here.
        val debugMessage = StringBuilderResolver.resolve(
            "", "",
            StringAppender.append("", "", StringBuilder(), adId)
                .append(StringDecoder.decode("", ""))
                .append(adInfo?.isLimitAdTrackingEnabled)
        )
        AppLogger.logDebugWithTag(AppLogger.tag, debugMessage)

        // An id counts as usable only when it is non-empty and differs from the decoded value. An
        // id equal to it is handled like a missing id.
        if (!TextUtils.isEmpty(adId) && StringDecoder.decode("", "") != adId) {
            DeviceIds.deviceId = adId
            // Persisted so a later launch where the lookup fails can still reuse the same id.
            MmkvStorage.putString(StringDecoder.decode("", ""), adId)
        } else {
            // No usable advertising id: fall back to the stored id, or generate a new one
            val storedDeviceId = MmkvStorage.getString(StringDecoder.decode("", ""), "")
            // The stored value must pass the same two checks as the advertising id before it is
            // reused.
            if (!TextUtils.isEmpty(storedDeviceId) && StringDecoder.decode("", "") != storedDeviceId) {
                DeviceIds.deviceId = storedDeviceId
            } else {
                // A fresh id is saved right away so the next launch finds it in storage instead of
                // generating another.
                val newDeviceId = DeviceIds.generateId()
                DeviceIds.deviceId = newDeviceId
                MmkvStorage.putString(StringDecoder.decode("", ""), newDeviceId)
            }
            AppLogger.logDebugWithTag(
                AppLogger.tag,
                StringDecoder.decode("", "") + DeviceIds.deviceId + StringDecoder.decode("", "")
            )
        }

        try {
            // getDeviceId returns the in-memory id set above. It reads storage only if that id is
            // empty.
            val currentDeviceId = DeviceIds.getDeviceId()
            if (!TextUtils.isEmpty(currentDeviceId)) {
                AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", "") + currentDeviceId)
                Adjust.addGlobalCallbackParameter(StringDecoder.decode("", ""), currentDeviceId)
                TDAnalytics.login(currentDeviceId)
            }

            // Sits inside the outer try, so an exception here skips the Adjust parameters and
            // Crashlytics user id below.
            LoginManager.restoreSession()

            // The partner parameter receives Crypto.hexDigest of the id, while the callback
            // parameter receives the id unchanged.
            DeviceIds.deviceId?.let { deviceId ->
                Adjust.addGlobalPartnerParameter(
                    StringDecoder.decode("", ""),
                    Crypto.hexDigest(deviceId)
                )
                Adjust.addGlobalCallbackParameter(StringDecoder.decode("", ""), deviceId)
                // Has its own try so a Crashlytics failure is only logged and does not reach the
                // outer catch.
                try {
                    Firebase.crashlytics.setUserId(deviceId)
                } catch (exception: Exception) {
                    AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", "") + exception)
                }
            }
        } catch (exception: Exception) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", "") + exception)
        }
    }
}
