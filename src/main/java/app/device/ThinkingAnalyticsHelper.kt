/*
 * Holds a lazily created ThinkingData analytics instance in companion state and reports events
 * through it. getThinkingAnalytics builds the instance on first use by passing the SDK's
 * ThinkingConfig to initThinkingAnalytics. That method also starts Adjust, attaches identifiers as
 * Adjust global callback parameters, logs in with the device id and registers dynamic super
 * properties. Each track method builds a JSONObject under decoded keys and hands it to
 * getThinkingAnalytics(), so events are dropped while no instance exists. reportEventWithState
 * also forwards an Event to EventUploader, while trackEventWithCode always logs to AdTracker
 * first.
 */
package app.device

import strings.StringDecoder

import ad.callbacks.AdTracker
import ad.callbacks.ParamStrings
import ad.callbacks.SdkCore

import app.ads.ApiClient
import app.ads.NetworkMonitor

import app.event2.EventUploader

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

import java.util.TimeZone
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

class ThinkingAnalyticsHelper {

    companion object {
        /**
         * Checked only by trackEvent and trackEventWithCode; the other track methods send
         * regardless of this flag.
         */
        var	trackingEnabled : Boolean = false
        var 	debugEnabled            = false
        /**
         * Stays null until initThinkingAnalytics gets a config with a non-empty app id and server
         * url, so getThinkingAnalytics retries initialization on every call while it is null.
         */
        var     sdkInstance     : ThinkingAnalyticsSDK? = null

        /**
         * Returns null when there is no SDK config, no ta_config, or initialization leaves the
         * instance unset. Any exception during setup is printed and swallowed, and the method then
         * returns whatever instance exists.
         */
        fun getThinkingAnalytics() : ThinkingAnalyticsSDK? {
            if (sdkInstance == null) {
                try {
                    val sdkConfig = SdkCore.getSdkConfig()
                    
                    if (sdkConfig != null) {
                        sdkConfig.ta_config?.let {
                            // If this reference no longer yields an activity, the application is
                            // used as the context instead.
                            val context = SdkCore.currentActivity.get()
                            if(null != context){
                                initThinkingAnalytics(context as ContextWrapper,it)
                            } else {
                                initThinkingAnalytics(SdkCore.getApplication(),it)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return sdkInstance
        }

        /**
         * Reports one state change to two sinks: a ThinkingData event with connectivity and
         * current date, and an Event with a random UUID id for EventUploader. Only JSONException
         * is caught, so other failures propagate to the caller.
         */
        fun reportEventWithState(level: Int, categoryType: String?, name: String, status: Boolean) {
            try {
                val eventParams = JSONObject().apply {
                    put(StringDecoder.decode("", ""), categoryType)
                    put(StringDecoder.decode("", ""), status)
                    put(StringDecoder.decode("", ""), level)
                    put(StringDecoder.decode("", ""), name)
                    // A null LiveData value, as before the first emission, fails the == true check
                    // and selects the second label.
                    put(StringDecoder.decode("", ""), if (NetworkMonitor.connectivityLive.value == true) StringDecoder.decode("", "") else StringDecoder.decode("", ""))
                    put(StringDecoder.decode("", ""), DateUtils.nowDate())
                }
                getThinkingAnalytics()?.track(StringDecoder.decode("", ""), eventParams)
                val eventId = UUID.randomUUID().toString()
                val isSynced = ApiClient.timeSynced
                // The uploaded event is stamped with ApiClient's server time rather than the
                // device clock, and level is widened to Long for phase.
                val serverTime = ApiClient.getServerTime()
                val event = Event(
                    eventId = eventId,
                    eventName = StringDecoder.decode("", ""),
                    eventTime = serverTime,
                    isSuccess = status,
                    category = categoryType,
                    phase = level.toLong(),
                    errorMessage = name,
                )
                EventUploader.trackEvent(event)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * Adjust is started on both paths, so a missing or incomplete analytics config never
         * prevents Adjust startup. TDAnalytics.init must run before the instance lookup and
         * getDistinctId below.
         */
        fun initThinkingAnalytics(applicationContext: ContextWrapper, thinkingConfig: ThinkingConfig?) {
            if (thinkingConfig == null || TextUtils.isEmpty(thinkingConfig.app_id) || TextUtils.isEmpty(thinkingConfig.server_url)) {
                AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
                SdkCore.initAdjustSdk()
                return
            }

            // App id and server url are trimmed, so surrounding whitespace from the config does
            // not reach the SDK.
            val config = TDConfig.getInstance(
                applicationContext,
                thinkingConfig.app_id.trim(),
                thinkingConfig.server_url.trim()
            )

            config.setDefaultTimeZone(TimeZone.getTimeZone(StringDecoder.decode("", "")))
            config.setMode(TDConfig.ModeEnum.NORMAL)

            TDAnalytics.init(config)

            val mInstance = config.getName()

            // The instance is looked up by the config's name in the SDK's instance map; if no
            // entry matches, sdkInstance stays null and later calls retry.
            sdkInstance = TDAnalytics.sInstances[mInstance]
            AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))

            // SDK logging follows SdkCore.debugMode; the debugEnabled field is not consulted here.
            TDAnalytics.enableLog(SdkCore.debugMode)
            // This callback parameter is added before initAdjustSdk, whereas the device id
            // parameter below is added after it.
            Adjust.addGlobalCallbackParameter(StringDecoder.decode("", ""), TDAnalytics.getDistinctId())

            SdkCore.initAdjustSdk()
            
            val deviceId = DeviceIds.getDeviceId()
            // With an empty device id there is no login and no device id callback parameter, so
            // the SDK keeps its own distinct id.
            if (!TextUtils.isEmpty(deviceId)) {
                AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", "") + deviceId)
                Adjust.addGlobalCallbackParameter(StringDecoder.decode("", ""), deviceId)
                TDAnalytics.login(deviceId)
            }

            // 设置动态公共属性
            val appContext = applicationContext.applicationContext
            // The provider runs each time the SDK asks for dynamic properties; it captures the
            // application context, so the long-lived callback holds no activity reference.
            TDAnalytics.setDynamicSuperProperties { buildSuperProperties(appContext) }

            // InitCoroutine runs on the IO dispatcher in a new scope that nothing cancels, and
            // this method returns without waiting for it.
            CoroutineScope(Dispatchers.IO).launch {
                InitCoroutine()
            }
        }

        /**
         * Builds the dynamic super properties: the default time zone's short standard-time name
         * and the mediation SDK version. On a JSONException, whatever was added so far is
         * returned.
         */
        fun buildSuperProperties(context: Context): JSONObject {
            val props = JSONObject()
            try {
                val timeZoneName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
                props.put(StringDecoder.decode("", ""), timeZoneName)
                val sdkVersionName = EvlaLinSdk.getSDKVersionName(context)
                props.put(StringDecoder.decode("", ""), sdkVersionName)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return props
        }

        fun trackEvent(eventName: String?, platform: String){
            if (trackingEnabled) {
                try {
                    val eventParams = JSONObject()
                    eventParams.put(StringDecoder.decode("", ""), eventName)

                    eventParams.put(StringDecoder.decode("", ""), platform)

                    getThinkingAnalytics()?.track(StringDecoder.decode("", ""), eventParams)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Failure detail is attached only on failure: with isSuccess true the event carries two
         * keys, with isSuccess false and code 3 it carries four, including 3. Tracking happens
         * even if building the JSON failed partway.
         */
        fun trackResultEvent(code: Int, eventName: String?, message: String, isSuccess: Boolean) {
            val eventParams = JSONObject()
            try {
                eventParams.put(StringDecoder.decode("", ""), eventName)
                eventParams.put(StringDecoder.decode("", ""), isSuccess)
                if (!isSuccess) {
                    eventParams.put(StringDecoder.decode("", ""), code)
                    eventParams.put(StringDecoder.decode("", ""), message)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            getThinkingAnalytics()?.track(StringDecoder.decode("", ""), eventParams)
        }

        /**
         * Sends a name and one boolean; a JSONException leaves the object partly filled, but it is
         * still tracked.
         */
        fun trackBooleanEvent(eventName: String, isTrue: Boolean) {
            val eventParams = JSONObject()
            try {
                eventParams.put(StringDecoder.decode("", ""), eventName)
                eventParams.put(StringDecoder.decode("", ""), isTrue)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            getThinkingAnalytics()?.track(StringDecoder.decode("", ""), eventParams)
        }

        /**
         * Code and desc are added only when isFalse is false, so isFalse true yields four keys and
         * false yields six.
         */
        fun trackDetailedEvent(eventName: String?, isTrue: Boolean, isFalse: Boolean, message: String, code: Int, desc: String) {
            val eventParams = JSONObject()
            try {
                eventParams.put(StringDecoder.decode("", ""), eventName)
                eventParams.put(StringDecoder.decode("", ""), isTrue)
                eventParams.put(StringDecoder.decode("", ""), message)
                eventParams.put(StringDecoder.decode("", ""), isFalse)
                if (!isFalse) {
                    eventParams.put(StringDecoder.decode("", ""), code)
                    eventParams.put(StringDecoder.decode("", ""), desc)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            getThinkingAnalytics()?.track(StringDecoder.decode("", ""), eventParams)
        }

        /**
         * The AdTracker log happens on every call, before and independent of the trackingEnabled
         * check that guards the ThinkingData event.
         */
        fun trackEventWithCode(eventName: String?, code: Int, message: String, campaign: String){
            AdTracker.logAdEvent(message,
                ParamStrings.checkParamString("", "", eventName, "", ""),
                "",
                "",
                campaign
            )

            if (trackingEnabled) {
                try {
                    val eventParams = JSONObject()
                    eventParams.put(StringDecoder.decode("", ""), eventName)
                    eventParams.put(StringDecoder.decode("", ""), message)
                    eventParams.put(StringDecoder.decode("", ""), code)
                    eventParams.put(StringDecoder.decode("", ""), campaign)
                    getThinkingAnalytics()?.track(StringDecoder.decode("", ""), eventParams)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Sends the auto-track user property only when it is new or changed, persisting it in MMKV
         * as 1 or 0, with -1 meaning never stored. For example, stored 1 with autoTrack false
         * writes 0 and calls user_set, while stored 1 with autoTrack true returns early.
         */
        fun setUserFlag(autoTrack: Boolean) {
            val userData = JSONObject()

            val currentAutoTrackValue = MmkvStorage.getInt(StringDecoder.decode("", ""), -1)
            if (currentAutoTrackValue == -1) {
                MmkvStorage.putInt(
                    StringDecoder.decode("", ""),
                    if (autoTrack) 1 else 0
                )
                userData.put(StringDecoder.decode("", ""), autoTrack)

                getThinkingAnalytics()?.user_set(userData)
            } else if ((currentAutoTrackValue == 1 && autoTrack) || (currentAutoTrackValue == 0 && !autoTrack)) {
                return
            } else {
                // Stored value differs, so it is overwritten before the new value is sent as a
                // user property.
                MmkvStorage.putInt(
                    StringDecoder.decode("", ""),
                    if (autoTrack) 1 else 0
                )
                userData.put(StringDecoder.decode("", ""), autoTrack)

                getThinkingAnalytics()?.user_set(userData)
            }
        }
    }

}
