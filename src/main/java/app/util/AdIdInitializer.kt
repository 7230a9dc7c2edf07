/*
 * Picks a device identifier for analytics and attribution: it tries the Google advertising id
 * first, then an id kept in KeyValueStore, and otherwise generates a new one and stores it. The
 * chosen id goes into DeviceIdentity.cachedDeviceId. After that, execute tags Adjust, ThinkingData
 * and Crashlytics with identifiers and starts LoginManager.restoreSession. Because
 * AdvertisingIdClient.getAdvertisingIdInfo must not be called on the main thread, execute has to
 * run on a background thread.
 */
package app.util

import ad.show.MessageFormatter
import app.ads.LoginManager
import app.purchase.Crypto
import cn.thinkingdata.analytics.TDAnalytics
import android.app.Application
import android.text.TextUtils
import com.adjust.sdk.Adjust
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import strings.StringDecoder

/**
 * idRef is shared with the caller, and execute writes the raw advertising id into its element;
 * that value is null when the lookup failed.
 */
class AdIdInitializer(val application: Application, val idRef: Ref.ObjectRef<String?>) {

    fun execute() {
        var adInfo: AdvertisingIdClient.Info? = null
        var retrievedId: String? = null

        // Every lookup failure is only logged, which leaves adInfo null so that the fallback
        // branch below runs.
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application)
        } catch (e: IOException) {
            EventLogger.logDebug(EventLogger.TAG, StringDecoder.decode("",""))
        } catch (e: GooglePlayServicesNotAvailableException) {
            EventLogger.logDebug(EventLogger.TAG, StringDecoder.decode("",""))
        } catch (e: Exception) {
            EventLogger.logDebug(EventLogger.TAG, StringDecoder.decode("","") + e)
        }

        val diagnosticMessage = MessageFormatter.format("", "", StringBuilder().apply {
            append(StringDecoder.decode("","")); append(adInfo?.id)
            append(StringDecoder.decode("","")); append(adInfo?.isLimitAdTrackingEnabled)
        })
        EventLogger.logDebug(EventLogger.TAG, diagnosticMessage)

        val localAdIdInfo = adInfo
        retrievedId = localAdIdInfo?.id
        idRef.element = retrievedId
        // An id is usable only if it is non-empty and differs from a decoded reserved value; a
        // usable advertising id is cached and persisted so later runs can fall back to it.
        if (!TextUtils.isEmpty(idRef.element) && StringDecoder.decode("","") != idRef.element) {
            DeviceIdentity.cachedDeviceId = idRef.element
            KeyValueStore.putString(StringDecoder.decode("",""), idRef.element)
        } else {
            // No usable advertising id: fall back to a stored id or generate a new one
            val localKey = StringDecoder.decode("","")
            // The stored id must pass the same two checks, and if it does not, a new id is
            // generated and saved, so the device keeps one id across runs until a real advertising
            // id replaces it.
            var finalLocalAdvertisingId = KeyValueStore.getString(localKey, "")
            if (!TextUtils.isEmpty(finalLocalAdvertisingId) && StringDecoder.decode("","") != finalLocalAdvertisingId) {
                DeviceIdentity.cachedDeviceId = finalLocalAdvertisingId
            } else {
                finalLocalAdvertisingId = DeviceIdentity.generateUniqueId()
                DeviceIdentity.cachedDeviceId = finalLocalAdvertisingId
                KeyValueStore.putString(StringDecoder.decode("",""), finalLocalAdvertisingId)
            }
            EventLogger.logDebug(EventLogger.TAG, StringDecoder.decode("","") + DeviceIdentity.cachedDeviceId + StringDecoder.decode("",""))
        }

        // getDeviceToken is a separate value from cachedDeviceId, and it is sent to Adjust and
        // used as the ThinkingData login only when it is non-empty.
        val capturedAdvertisingId = DeviceIdentity.getDeviceToken()
        if (!TextUtils.isEmpty(capturedAdvertisingId)) {
            EventLogger.logDebug(EventLogger.TAG, StringDecoder.decode("","") + capturedAdvertisingId)
            Adjust.addGlobalCallbackParameter(StringDecoder.decode("",""), capturedAdvertisingId)
            TDAnalytics.login(capturedAdvertisingId)
        }

        // Session restore is launched on the main dispatcher without being awaited, so it can
        // finish after execute has returned.
        CoroutineScope(Dispatchers.Main).launch {
            LoginManager.restoreSession()
        }

        // Adjust receives a hex digest of the chosen id as a partner parameter and the raw id as a
        // callback parameter.
        DeviceIdentity.cachedDeviceId?.let { capturedAdId ->
            Adjust.addGlobalPartnerParameter(StringDecoder.decode("",""), Crypto.hexDigest(capturedAdId))
            Adjust.addGlobalCallbackParameter(StringDecoder.decode("",""), capturedAdId)
            // Crashlytics errors are swallowed so they cannot abort the rest of execute.
            try {
                Firebase.crashlytics.setUserId(capturedAdId)
            } catch (e: Exception) { }
        }
    }
}
