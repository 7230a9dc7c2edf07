/*
 * Wraps the ThinkingData analytics SDK in a singleton that initializes it lazily from the SDK
 * configuration, then turns ad, app and purchase data into JSON property sets sent through track
 * or user_set. Every tracking method reaches the SDK through getSdk, so the first event triggers
 * init. init also registers Adjust global callback parameters, starts Adjust, logs the user in by
 * device token and installs the super-property builder. While no usable config exists, sdk stays
 * null and the ThinkingData calls are skipped. Purchases are also forwarded to EventReporter.
 */
package app.util

import ad.show.AdLogger
import ad.show.AppLifecycleTracker
import ad.show.SdkCore
import strings.StringDecoder as StringConcat
import ads.adapter.MediationSdkBridge
import app.event.EventReporter
import app.strategy.DebugFlags
import app.strategy.NetworkMonitor
import app.purchase.PurchaseTracker
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.text.TextUtils
import cn.thinkingdata.analytics.TDAnalytics
import cn.thinkingdata.analytics.TDConfig
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK
import com.adjust.sdk.Adjust
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.Event
import com.evlaLin.mediation.sdk.bean.ThinkingConfig
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.TimeZone
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject
import strings.StringDecoder

/**
 * ThinkingTracker — ThinkingData analytics integration layer.
 *
 * Manages the ThinkingData SDK instance: initialization, dynamic
 * super-properties and typed tracking wrappers.
 *
 * The SDK is lazily initialized on first access via [getSdk]. The
 * [isTrackingEnabled] flag gates some of the tracking calls.
 */
object ThinkingTracker {
    /**
     * Exposed to Java as a plain static field; it is set only by init, after TDAnalytics.init has
     * registered the instance.
     */
    @JvmField
    var sdk: ThinkingAnalyticsSDK? = null
    /**
     * Checked only by trackEvent and trackCodedEvent; the other tracking methods send regardless
     * of this flag.
     */
    var isTrackingEnabled = false

    /**
     * Returns the cached instance or tries to build one; if the config or its ta_config is null,
     * nothing is cached and the next call tries again.
     */
    fun getSdk(): ThinkingAnalyticsSDK? {
        if (sdk == null) {
            try {
                val config = SdkCore.loadSdkConfig()
                if (config != null) {
                    val taConfig: ThinkingConfig? = config.ta_config
                    if (taConfig != null) {
                        // Prefer an Activity context for the TD SDK
                        val activity: Activity? = SdkCore.currentActivityRef.get()
                        // An Activity is used when one is still referenced, otherwise the
                        // Application; both are ContextWrappers, which init accepts.
                        if (activity != null) {
                            init(activity, taConfig)
                        } else {
                            init(SdkCore.requireApplication(), taConfig)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception during loading or init leaves sdk null, so callers get null
                // instead of a crash.
                e.printStackTrace()
            }
        }
        return sdk
    }

    // -----------------------------------------------------------------------
    // Init
    // -----------------------------------------------------------------------

    var isLogEnabled = false

    fun init(context: ContextWrapper, taConfig: ThinkingConfig?) {
        // Both app_id and server_url must be non-empty; otherwise only Adjust is started and sdk
        // stays null.
        if (taConfig != null && !TextUtils.isEmpty(taConfig.app_id) && !TextUtils.isEmpty(taConfig.server_url)) {
            val config = TDConfig.getInstance(
                context,
                taConfig.app_id.trim(),
                taConfig.server_url.trim()
            )
            config.setDefaultTimeZone(TimeZone.getTimeZone(StringDecoder.decode("", "")))
            config.setMode(TDConfig.ModeEnum.NORMAL)
            TDAnalytics.init(config)
            // TDAnalytics.init does not return the instance, so it is looked up by the config's
            // name in the SDK's instance map.
            sdk = TDAnalytics.sInstances.get(config.getName())
            AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
            TDAnalytics.enableLog(SdkCore.debugMode)

            // Runs after TDAnalytics.init, so the distinct id is available. It also runs before
            // initAdjustSdk, so the parameter is already set when Adjust starts.
            Adjust.addGlobalCallbackParameter(
                StringDecoder.decode("", ""),
                TDAnalytics.getDistinctId()
            )
            SdkCore.initAdjustSdk()

            // Identify user by device token
            val token: String? = DeviceIdentity.getDeviceToken()
            // With an empty or null token the user stays anonymous under the distinct id only, and
            // no token parameter goes to Adjust.
            if (!TextUtils.isEmpty(token)) {
                AppLogger.logDebug(
                    AppLogger.TAG,
                    StringDecoder.decode("", "") + token
                )
                Adjust.addGlobalCallbackParameter(
                    StringDecoder.decode("", ""),
                    token
                )
                TDAnalytics.login(token)
            }

            // Dynamic super-properties supplied by buildSuperProperties
            val appContext = context.applicationContext
            // The lambda captures the application context rather than the passed one, so a stored
            // Activity is not kept alive by the SDK.
            TDAnalytics.setDynamicSuperProperties { buildSuperProperties(appContext) }
        } else {
            AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
            SdkCore.initAdjustSdk()
        }
    }

    /**
     * Builds the dynamic super-properties from the default time zone's name
     * and the SDK version.
     */
    fun buildSuperProperties(context: Context): JSONObject {
        val props = JSONObject()
        try {
            // With daylight=false and SHORT, the standard name is used all year, e.g. "PST" for
            // America/Los_Angeles even in summer.
            props.put(
                StringDecoder.decode("", ""),
                TimeZone.getDefault()
                    .getDisplayName(false, TimeZone.SHORT)
            )
            props.put(StringDecoder.decode("", ""), EvlaLinSdk.getSDKVersionName(context))
        } catch (e: JSONException) {
            // A JSON failure yields whatever properties were added before it, possibly an empty
            // object, rather than an exception.
            e.printStackTrace()
        }
        return props
    }

    // -----------------------------------------------------------------------
    // Tracking shortcuts
    // -----------------------------------------------------------------------

    fun trackResult(adPlatform: Int, adsId: String?, eventType: String, result: Boolean) {
        try {
            val properties = JSONObject()
            // org.json drops a key whose value is null, so a null adsId leaves that field out of
            // the event.
            properties.put(StringDecoder.decode("", ""), adsId)
            properties.put(StringDecoder.decode("", ""), result)
            properties.put(StringDecoder.decode("", ""), adPlatform)
            properties.put(StringDecoder.decode("", ""), eventType)
            // A null network state counts like false and selects the second label.
            properties.put(
                StringDecoder.decode("", ""),
                if (NetworkMonitor.networkState.value == true) StringDecoder.decode("", "")
                else StringDecoder.decode("", "")
            )
            properties.put(StringDecoder.decode("", ""), DateFormats.formatNowTime())
            // The event is skipped when getSdk returns null.
            val sdkInstance = getSdk()
            sdkInstance?.track(StringDecoder.decode("", ""), properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun trackEvent(eventName: String?, value: String) {
        // When disabled, nothing is built or sent.
        if (!this.isTrackingEnabled) {
            return
        }
        try {
            val properties = JSONObject()
            properties.put(StringDecoder.decode("", ""), eventName)
            properties.put(StringDecoder.decode("", ""), value)
            val sdkInstance = getSdk()
            sdkInstance?.track(StringDecoder.decode("", ""), properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun trackCodedEvent(eventName: String?, value1: Int, eventType: String?, eventTypeName: String?) {
        // This local log runs before the enable check, so it happens even when tracking is
        // disabled.
        AdLogger.logEvent(eventType, StringConcat.concat("", "", eventName, "", ""), "", "", eventTypeName)
        if (!this.isTrackingEnabled) {
            return
        }
        try {
            val properties = JSONObject()
            properties.put(StringDecoder.decode("", ""), eventName)
            properties.put(StringDecoder.decode("", ""), eventType)
            properties.put(StringDecoder.decode("", ""), value1)
            properties.put(StringDecoder.decode("", ""), eventTypeName)
            val sdkInstance = getSdk()
            sdkInstance?.track(StringDecoder.decode("", ""), properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun trackFlag(key: String, bool: Boolean) {
        val properties = JSONObject()
        // Unlike trackEvent, the send happens after the try, so a partial object is still tracked
        // if a put fails.
        try {
            properties.put(StringDecoder.decode("", ""), key)
            properties.put(StringDecoder.decode("", ""), bool)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val sdkInstance = getSdk()
        sdkInstance?.track(StringDecoder.decode("", ""), properties)
    }

    fun trackDetailed(
        key: String?,
        value: Boolean,
        value2: Boolean,
        value1: String,
        value3: Int,
        value4: String
    ) {
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), key)
            properties.put(StringDecoder.decode("", ""), value)
            properties.put(StringDecoder.decode("", ""), value1)
            properties.put(StringDecoder.decode("", ""), value2)
            // The last two fields are added only when value2 is false.
            if (!value2) {
                properties.put(StringDecoder.decode("", ""), value3)
                properties.put(StringDecoder.decode("", ""), value4)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val sdkInstance = getSdk()
        sdkInstance?.track(StringDecoder.decode("", ""), properties)
    }

    fun trackEventWithFlag(
        key: String?,
        value: String,
        bool: Boolean,
    ) {
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), key)
            properties.put(StringDecoder.decode("", ""), bool)
            properties.put(StringDecoder.decode("", ""), value)
            val sdkInstance = getSdk()
            sdkInstance?.track(StringDecoder.decode("", ""), properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // This bridge call is outside the try, so it runs even when building or sending the
        // ThinkingData event fails.
        MediationSdkBridge.trackEvent(StringDecoder.decode("", ""), null)
    }

    fun trackIndexed(type: Int, error: String?, adFormat: String, isSuccess: Boolean) {
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), error)
            properties.put(StringDecoder.decode("", ""), isSuccess)
            // Type and ad format are recorded only for failures; a success carries just the error
            // and the flag.
            if (!isSuccess) {
                properties.put(StringDecoder.decode("", ""), type)
                properties.put(StringDecoder.decode("", ""), adFormat)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val sdkInstance = getSdk()
        sdkInstance?.track(StringDecoder.decode("", ""), properties)
    }

    // -----------------------------------------------------------------------
    // Purchase tracking
    // -----------------------------------------------------------------------

    /**
     * Tracks a purchase event to ThinkingData and hands it to [EventReporter].
     */
    fun trackPurchase(
        seqNum: Double, successCount: Int, inApp: String?, shopId: String, currency: String,
        orderId: String?, token: String
    ) {
        // Logged before any JSON work, so the log entry exists even if the later steps throw.
        AdLogger.logEvent(shopId, StringConcat.concat("", "", inApp, "", ""), "", "", currency)
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), inApp)
            properties.put(StringDecoder.decode("", ""), shopId)
            properties.put(StringDecoder.decode("", ""), currency)
            properties.put(StringDecoder.decode("", ""), successCount)
            // Stored scaled by 1000, e.g. seqNum 0.99 gives 990.0; the unscaled seqNum goes to the
            // Event below.
            properties.put(StringDecoder.decode("", ""), 1000 * seqNum)
            properties.put(StringDecoder.decode("", ""), orderId)
            properties.put(StringDecoder.decode("", ""), token)

            // Rounded product value, if one is known for this product
            val map = PurchaseTracker.productPrices
            var adjValue = 0.0
            // The rounded value is sent only when the product has a price entry; otherwise
            // adjValue stays 0.0 for the Event.
            if (map.containsKey(shopId)) {
                val quantityString = map[shopId]
                if (quantityString != null) {
                    // HALF_UP to two places, e.g. "4.995" becomes 5.00 and then 5.0. A non-numeric
                    // string throws NumberFormatException, which the outer catch takes, so neither
                    // the track call nor the report runs.
                    val setScale = BigDecimal(quantityString).setScale(2, RoundingMode.HALF_UP)
                    if (setScale != null) adjValue = setScale.toDouble()
                }
                properties.put(StringDecoder.decode("", ""), adjValue.toFloat())
            }
            val sdkInstance = getSdk()
            sdkInstance?.track(StringDecoder.decode("", ""), properties)

            // Three names: one for a count of 1, one for 2, and a shared one for 0, negatives and
            // anything above 2.
            val adjEventName = when (successCount) {
                1 -> StringDecoder.decode("", "")
                2 -> StringDecoder.decode("", "")
                else -> StringDecoder.decode("", "")
            }

            // A fresh random id per call, so repeated calls for the same order produce distinct
            // Events.
            val uid = UUID.randomUUID().toString()
            val event = Event(
                0L,
                uid,
                StringDecoder.decode("", ""),
                DebugFlags.now(),
                null,
                AppLifecycleTracker.sessionCount.toLong(),
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                inApp,
                token,
                adjEventName,
                shopId,
                currency,
                adjValue,
                seqNum,
                orderId
            )
            // Runs only after the track call returns without throwing.
            EventReporter.reportEvent(event)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // -----------------------------------------------------------------------
    // User settings
    // -----------------------------------------------------------------------

    @Throws(JSONException::class)
    fun updateUserSetting(adShowFlag: Boolean) {
        val properties = JSONObject()
        // A stored -1 means nothing has been saved yet, so the first call always writes and sends.
        val storedValue = KeyValueStore.getInt(StringDecoder.decode("", ""), -1)
        if (storedValue == -1) {
            KeyValueStore.putInt(StringDecoder.decode("", ""), if ((adShowFlag)) 1 else 0)
            properties.put(StringDecoder.decode("", ""), adShowFlag)
            val sdkInstance = getSdk()
            sdkInstance?.user_set(properties)
        } else if (storedValue != 1 || !adShowFlag) {
            if (storedValue != 0 || adShowFlag) {
                KeyValueStore.putInt(StringDecoder.decode("", ""), if ((adShowFlag)) 1 else 0)
                properties.put(StringDecoder.decode("", ""), adShowFlag)
                val sdkInstance = getSdk()
                sdkInstance?.user_set(properties)
            }
        }
    }
}
