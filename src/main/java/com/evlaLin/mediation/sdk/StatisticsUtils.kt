/*
 * Wraps the ThinkingData analytics SDK for events and user-property operations, with a fallback
 * cache. When ThinkingTracker has no SDK instance, calls are stored in memory as name and
 * JSON-string pairs. The next trackEvent or trackUserEvent call that finds an SDK first replays
 * and clears the whole cache through processUserEvent, then sends its own data. processUserEvent
 * routes the six USER_* names to the matching user-property calls and sends any other name as a
 * plain event. The time helpers return an empty string when no SDK is available.
 */
package com.evlaLin.mediation.sdk

import strings.StringDecoder

import app.util.ThinkingTracker
import app.device.AppLogger

import cn.thinkingdata.analytics.TDAnalytics
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK

import java.util.Date

import org.json.JSONException
import org.json.JSONObject

object StatisticsUtils {
    @JvmField
    val USER_ADD = StringDecoder.decode("", "");

    @JvmField
    val USER_APPEND = StringDecoder.decode("", "");

    @JvmField
    val USER_UNIQ_APPEND = StringDecoder.decode("", "");

    @JvmField
    val USER_SET_ONCE = StringDecoder.decode("", "");

    @JvmField
    val USER_SET = StringDecoder.decode("", "");

    @JvmField
    val USER_UNSET = StringDecoder.decode("", "");

    ///////缓存池
    private val eventCache: MutableList<HashMap<String, String>> = ArrayList<HashMap<String, String>>()

    // 将事件缓存为事件和参数对象
    private fun cacheEvent(data: Pair<String, String>) {
        // Each entry is a two-key map: one key holds the event or user-operation name, the other
        // holds the JSON string.
        eventCache.add(
            hashMapOf(
                StringDecoder.decode("", "") to data.first,
                StringDecoder.decode("", "") to data.second
            )
        )
    }

    // 检查缓存池，重发缓存数据
    private fun checkStatistCache(sdk: ThinkingAnalyticsSDK) {
        val eventsToResend = eventCache.filter {
            val eventName = it[StringDecoder.decode("", "")]
            val eventVal = it[StringDecoder.decode("", "")]
            // Entries with a blank name or value are not replayed, and the clear below discards
            // them.
            !(eventName.isNullOrBlank() || eventVal.isNullOrBlank())
        }
        eventsToResend.forEach { event ->
            val eventName = event[StringDecoder.decode("", "")]
            val eventVal = event[StringDecoder.decode("", "")]
            if (!(eventName.isNullOrBlank() || eventVal.isNullOrBlank())) {
                processUserEvent(sdk, eventName, eventVal)
            }
        }
        // Everything is cleared after the replay, including entries whose JSON failed to parse, so
        // no entry is replayed a second time.
        eventCache.clear()
    }


    private fun processUserEvent(
        sdk: ThinkingAnalyticsSDK,
        event: String,
        eventVal: String
    ) {
        try {
            // An unparseable string throws here and is only printed, so that entry never reaches
            // the SDK.
            val jsonObject = JSONObject(eventVal)
            // Strings are matched by equality, so a name equal to a USER_* constant is never sent
            // as a track event.
            when (event) {
                USER_SET_ONCE -> sdk.user_setOnce(jsonObject)
                USER_APPEND -> sdk.user_append(jsonObject)
                USER_ADD -> sdk.user_add(jsonObject)
                USER_SET -> sdk.user_set(jsonObject)
                USER_UNIQ_APPEND -> sdk.user_uniqAppend(jsonObject)
                // The current time is passed as the time of the unset operation.
                USER_UNSET -> sdk.user_unset(jsonObject, Date())
                else -> {
                    sdk.track(event, jsonObject)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    ///////缓存池/////


    fun getThinkingAnalyticsSDK(): ThinkingAnalyticsSDK? {
        return ThinkingTracker.getSdk()
    }

    fun getTimeByDate(date: Date): String {
        val sdk = ThinkingTracker.getSdk() ?: return ""
        return sdk.getTimeString(date) ?: ""
    }

    fun getTimeByTimeMillis(millis: Long): String {
        val date = Date(millis)
        val sdk = ThinkingTracker.getSdk() ?: return ""
        return sdk.getTimeString(date) ?: ""
    }

    fun setSuperProperties(jsonStr: String) {
        try {
            // Super properties are never cached: if parsing or the SDK call throws, only the input
            // string is logged.
            TDAnalytics.setSuperProperties(JSONObject(jsonStr))
        } catch (e: Exception) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", "") + jsonStr)
        }
    }

    // 请确保输入的属性均为可序列化类型
    fun trackEvent(key: String, jsonStr: String) {
        // Blank input is dropped without caching. trackEvent(key) passes "{}", which is not blank.
        if (jsonStr.isBlank()) {
            return
        }
        getThinkingAnalyticsSDK()?.let { sdk ->
            checkStatistCache(sdk)
            // 为 null 表示 SDK 不可用，事件进入缓存
            val tracked = try {
                // tracked is null only when this second getSdk call returns null. A JSONException
                // still yields Unit from the catch, so malformed input is neither sent nor cached.
                ThinkingTracker.getSdk()?.let { analytics ->
                    analytics.track(key, JSONObject(jsonStr))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            if (tracked != null) {
                return
            }
        }
        // Reached when either SDK lookup returns null; the event then waits for the next call that
        // finds an SDK.
        cacheEvent(key to jsonStr)
    }

    fun trackEvent(key: String) {
        trackEvent(key, JSONObject().toString())
    }

    fun trackUserEvent(userType: String, jsonStr: String) {
        if (jsonStr.isBlank()) {
            return
        }
        getThinkingAnalyticsSDK()?.let { sdk ->
            checkStatistCache(sdk)
            // A parse failure is handled inside processUserEvent, and the method still returns
            // without caching.
            processUserEvent(sdk, userType, jsonStr)
            return
        }
        cacheEvent(userType to jsonStr)
    }
}
