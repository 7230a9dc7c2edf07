/*
 * Turns ad callbacks for one AdSession into debug logs, AdTracker events, Thinking Analytics
 * events and persisted counters. Each public method handles one callback. It logs a line built
 * from the session's uniqueKey and the callback's source, then sends an AdTracker event, plus a
 * JSON event when the ThinkingAnalyticsHelper flag for it is set. The load, show, error, failure
 * and finish callbacks also change the shared AdSession (loader, ad.loading, requestId, source,
 * loadState), and some of them schedule adSession.reload or reset. Daily counters are kept as one
 * Gson-serialized DailyData under KeyValueStore.DAILY_KEY, which is replaced by an empty one
 * whenever its date differs from TimeFormatter.nowDateTime().
 */
package ad.core

import ad.callbacks.AdPlacement
import ad.callbacks.AdShowManager
import ad.callbacks.AdTracker
import ad.callbacks.AppForegroundObserver
import ad.callbacks.IntAppender
import ad.callbacks.IntBuilder
import ad.callbacks.ParamStrings
import ad.callbacks.SdkCore
import ad.callbacks.StringAppender
import ad.callbacks.StringBuilderResolver
import ad.callbacks.StringWithSuffix
import ads.AdRevenueReporter
import ads2.AdSdkManager
import app.ads.AdStrategyManager
import app.ads.ApiClient
import app.ads.mediation.MediationRevenueTracker
import app.device.AppExecutor
import app.device.AppLogger
import app.device.JsonUtils
import app.device.KeyValueStore
import app.device.ThinkingAnalyticsHelper
import app.device.TimeFormatter
import app.event2.EventUploader
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.google.gson.Gson
import com.evlaLin.mediation.sdk.bean.DailyData
import com.evlaLin.mediation.sdk.bean.Event
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import decoder.StringDecoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

/**
 * Holds only the session it reports on. Counters and timestamps go through the static
 * KeyValueStore, so trackers for different sessions read and write the same stored keys wherever
 * those keys do not include the source.
 */
class AdReportTracker(private val adSession: AdSession) {

    /**
     * 记录回调日志并上报埋点,满足条件时累加当日次数
     */
    fun trackAdEvent(
        source: String,
        adName: String,
        revenue: Double
    ) {
        // The log line is the session's uniqueKey, then source, then adName, each joined by
        // StringAppender, followed by a decoded separator and the raw revenue. It is used only for
        // the debug log on the next line.
        val event = StringAppender.appendResolved(
            "", "",
            StringAppender.appendResolved("", "", StringBuilder().append(adSession.uniqueKey), source),
            adName
        )
            .append(StringDecoder.decode("", ""))
            .append(revenue)
            .toString()

        AppLogger.logDebugWithTag(AppLogger.tag, event)

        val adType = adSession.config.type.typeName
        val position = adSession.config.adPosition
        // ecpm is revenue scaled by 1000. For example, a revenue of 0.0025 gives an ecpm of 2.5.
        val ecpm = revenue * 1000

        // The AdTracker event carries the placement type name first, a parameter string wrapped
        // around source, and the position last.
        AdTracker.track(
            adType,
            ParamStrings.checkParamString(
                "",
                "",
                source,
                "",
                ""
            ),
            "",
            "",
            position
        )

        // The JSON event is only built when trackingEnabled is set. A JSONException while filling
        // it is printed and swallowed, so the daily counter below still runs.
        if (ThinkingAnalyticsHelper.trackingEnabled) {
            try {
                val jsonObject = JSONObject()
                jsonObject.put(StringDecoder.decode("", ""), source)
                jsonObject.put(StringDecoder.decode("", ""), adType)
                jsonObject.put(StringDecoder.decode("", ""), position)
                jsonObject.put(StringDecoder.decode("", ""), adName)
                jsonObject.put(StringDecoder.decode("", ""), ecpm)
                val sdk = ThinkingAnalyticsHelper.getThinkingAnalytics()
                // getThinkingAnalytics may return null. The safe call then skips the event without
                // any error.
                sdk?.track(StringDecoder.decode("", ""), jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // The daily counter only moves when adName equals one decoded name and the placement is
        // TYPE_A. Every other ad name or type ends the method here.
        if (StringDecoder.decode("", "") == adName && AdPlacement.TYPE_A == adSession.config.type) {
            val name = StringDecoder.decode("", "")
            // The previous count is read with getDailyCount under name, and the incremented value
            // is written under timesKey in today's map. With a stored count of 2, timesKey
            // receives 3.
            val times: Int = KeyValueStore.getDailyCount(name)
            val timesKey = StringDecoder.decode("", "")
            val num = times + 1
            // This date string is compared with DailyData.date to decide whether the stored
            // counters belong to today.
            val mmkvDaily = TimeFormatter.nowDateTime()
            val json = KeyValueStore.getString(KeyValueStore.DAILY_KEY, "")
            var daily: DailyData? = null
            // An empty stored string means nothing has been saved yet. Malformed JSON makes Gson
            // throw, and this method does not catch it.
            if (json.isNotEmpty()) {
                val gson = Gson()
                daily = gson.fromJson(json, DailyData::class.java)
            }
            // When nothing is stored, or the stored date is not today, an empty DailyData for
            // today is saved at once. This drops every counter from the earlier day, so the first
            // hit of a new day writes 1 when getDailyCount also starts from 0.
            if (daily == null || mmkvDaily != daily.date) {
                daily = DailyData(
                    mmkvDaily,
                    LinkedHashMap<String, Int>()
                )
                KeyValueStore.putString(
                    KeyValueStore.DAILY_KEY, Gson().toJson(
                        daily
                    )
                )
            }
            // timesMap is changed in place and the whole DailyData is then serialized again. On a
            // day rollover this is the second write in the same call.
            val currtTimesMap = daily.timesMap
            currtTimesMap[timesKey] = num
            KeyValueStore.putString(
                KeyValueStore.DAILY_KEY, Gson().toJson(
                    daily
                )
            )
        }
    }

    /**
     * 记录回调日志并上报两组埋点
     */
    fun trackAdDetail(
        source: String,
        adName: String,
        revenue: Double
    ) {
        // Builds the same log line format as trackAdEvent: uniqueKey, source, adName, a separator
        // and the revenue.
        val pendingKey = StringAppender.appendResolved(
            "", "",
            StringAppender.appendResolved("", "", StringBuilder().append(adSession.uniqueKey), source),
            adName
        )
            .append(StringDecoder.decode("", ""))
            .append(revenue)
            .toString()

        AppLogger.logDebugWithTag(AppLogger.tag, pendingKey)

        val adType = adSession.config.type.typeName
        val adPosition = adSession.config.adPosition
        val ecpm = revenue * 1000

        // This is the same AdTracker event as in trackAdEvent: type name, a parameter string built
        // from source, and position.
        AdTracker.track(
            adType,
            ParamStrings.checkParamString(
                "",
                "",
                source,
                "",
                ""
            ),
            "",
            "",
            adPosition
        )
        // The first JSON event, with source, type, position, name and ecpm, is only sent when
        // trackingEnabled is set.
        if (ThinkingAnalyticsHelper.trackingEnabled) {
            try {
                val jsonObject = JSONObject()
                jsonObject.put(StringDecoder.decode("", ""), source)
                jsonObject.put(StringDecoder.decode("", ""), adType)
                jsonObject.put(StringDecoder.decode("", ""), adPosition)
                jsonObject.put(StringDecoder.decode("", ""), adName)
                jsonObject.put(StringDecoder.decode("", ""), ecpm)
                val sdk = ThinkingAnalyticsHelper.getThinkingAnalytics()
                sdk?.track(StringDecoder.decode("", ""), jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // This second event carries only source and ecpm. It is not gated by trackingEnabled, so
        // it is sent whenever an analytics instance exists.
        try {
            val jsonObject = JSONObject()
            jsonObject.put(StringDecoder.decode("", ""), source)
            jsonObject.put(StringDecoder.decode("", ""), ecpm)
            val sdk = ThinkingAnalyticsHelper.getThinkingAnalytics()
            sdk?.track(StringDecoder.decode("", ""), jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 广告展示:更新计数与时间,按广告类型上报事件,并转发收益
     */
    fun trackAdResult(
        source: String,
        adName: String,
        revenue: Double,
        currency: String,
        precision: String,
        network: String
    ) {

        // This first AdTracker event puts adName in front and currency at the end. The later show
        // events put the network or type name first and the position last.
        AdTracker.track(
            adName,
            ParamStrings.checkParamString(
                "",
                "",
                source,
                "",
                ""
            ),
            "",
            "",
            currency
        )

        // Builds the same uniqueKey, source, adName, separator and revenue log line as
        // trackAdEvent.
        val baseKey = StringAppender.appendResolved(
            "", "",
            StringAppender.appendResolved("", "", StringBuilder().append(adSession.uniqueKey), source),
            adName
        )
            .append(StringDecoder.decode("", ""))
            .append(revenue)
            .toString()

        AppLogger.logDebugWithTag(AppLogger.tag, baseKey)

        // The session's callback is told about the show before any session state or stored counter
        // changes.
        if (adSession.callback != null) {
            adSession.callback!!.onAdEvent(source)
        }
        // Clearing loader means a later onAdLoaded will not call a loader that was set before this
        // show.
        adSession.loader = null

        // ad.loading is set to true here. onAdLoaded and onAdFinished set it back to false.
        if (adSession.ad != null) adSession.ad!!.loading = true

        // For TYPE_A, TYPE_B and TYPE_C only, the loading dialog is dismissed and
        // firstLaunchPending is raised. onAdFinished lowers firstLaunchPending again for the same
        // three types.
        if (AdPlacement.TYPE_B == adSession.config.type
            || AdPlacement.TYPE_A == adSession.config.type
            || AdPlacement.TYPE_C == adSession.config.type
        ) {
            SdkCore.dismissLoadingDialog()
            AdShowManager.firstLaunchPending = true
        }
        // This is a per-source daily show count. The value from getDailyCount(key) plus one is
        // written back under the same key, so a stored 4 becomes 5.
        val key = StringBuilderResolver.buildStringWith("", "", StringBuilder(), source)
        val times = KeyValueStore.getDailyCount(key) + 1
        val mmkvDaily = TimeFormatter.nowDateTime()
        val json = KeyValueStore.getString(KeyValueStore.DAILY_KEY, "")
        var daily: DailyData? = null
        if (json.isNotEmpty()) {
            val gson = Gson()
            daily = gson.fromJson(json, DailyData::class.java)
        }
        // This is the same rollover rule as in trackAdEvent: a missing or stale DailyData is
        // replaced by an empty one for today before the count is written.
        if (daily == null || mmkvDaily != daily.date) {
            daily = DailyData(
                mmkvDaily,
                LinkedHashMap<String, Int>()
            )
            KeyValueStore.putString(
                KeyValueStore.DAILY_KEY, Gson().toJson(
                    daily
                )
            )
        }
        val currentDailyMap = daily.timesMap
        currentDailyMap[key] = times
        KeyValueStore.putString(
            KeyValueStore.DAILY_KEY, Gson().toJson(
                daily
            )
        )

        // The show time is stored in epoch seconds under a key derived from source. onAdFinished
        // writes the same kind of key with the finish time.
        val showTimeKey = StringBuilderResolver.buildStringWith("", "", StringBuilder(), source)
        KeyValueStore.putLong(showTimeKey, System.currentTimeMillis() / 1000)
        // A per-source integer, keyed by a decoded prefix plus source, is reset to 0 on every
        // show.
        KeyValueStore.putInt(StringDecoder.decode("", "") + source, 0)
        // For TYPE_A and TYPE_B, a single decoded key also gets the show time in seconds. That key
        // is shared by every source, and onAdFinished writes it again.
        if (AdPlacement.TYPE_A == adSession.config.type || AdPlacement.TYPE_B == adSession.config.type) {
            KeyValueStore.putLong(
                StringDecoder.decode("", ""),
                System.currentTimeMillis() / 1000
            )
        }
        // Only ordinals 1 and 2 write to adAlertKey, storing a counter taken from AdShowManager.
        val adAlertKey = StringBuilderResolver.buildStringWith("", "", StringBuilder(), source)
        // 按广告类型的序号分别处理
        when (adSession.config.type.ordinal) {
            0 -> {
                val adPosition = adSession.config.adPosition
                AdTracker.track(
                    network,
                    ParamStrings.checkParamString(
                        "",
                        "",
                        source,
                        "",
                        ""
                    ),
                    "",
                    "",
                    adPosition
                )

                try {
                    val jsonObject = JSONObject()
                    jsonObject.put(StringDecoder.decode("", ""), source)
                    // The revenue is multiplied by 1000 here, matching the ecpm sent in the other
                    // events.
                    jsonObject.put(StringDecoder.decode("", ""), 1000 * revenue)
                    jsonObject.put(StringDecoder.decode("", ""), network)
                    jsonObject.put(StringDecoder.decode("", ""), adPosition)
                    jsonObject.put(StringDecoder.decode("", ""), adName)
                    val sdk = ThinkingAnalyticsHelper.getThinkingAnalytics()
                    sdk?.track(StringDecoder.decode("", ""), jsonObject)
                    // Each uploaded Event gets a fresh random UUID, the server time from ApiClient
                    // and the current foreground session count.
                    val eventId = UUID.randomUUID().toString()
                    val timestamp = ApiClient.getServerTime()
                    val sessionCount = AppForegroundObserver.sessionCount
                    val eventName = StringDecoder.decode("", "")
                    val event = Event(
                        eventId = eventId,
                        eventName = eventName,
                        timestamp = timestamp,
                        sessionCount = sessionCount,
                        source = source,
                        adPosition = adPosition,
                        adName = adName,
                        revenue = revenue,
                        network = network
                    )
                    // The upload sits inside the same try block as the JSON puts, so a
                    // JSONException there skips the upload as well.
                    EventUploader.trackEvent(event)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // 按累计展示次数上报 Adjust 事件,每个次数只上报一次
                val showCountKey = StringDecoder.decode("", "")
                // This is a lifetime show count, not a daily one, and it grows by one on every
                // ordinal-0 show. It is read under showCountKey and the new value is written under
                // a separately decoded key.
                val showCount = KeyValueStore.getInt(showCountKey, 0) + 1
                KeyValueStore.putInt(StringDecoder.decode("", ""), showCount)
                // The milestone key is built from the new count. The third show, for example,
                // builds a key ending in 3, which is used both to look up an Adjust token and as
                // an already-sent flag.
                val milestoneKey = IntBuilder.buildWithInt("", "", StringBuilder(), showCount)
                // If the flag for this count is already set, only a warning is logged and no
                // Adjust event is sent.
                if (KeyValueStore.getBoolean(milestoneKey, false)) {
                    AppLogger.logWarnWithTag(
                        AppLogger.tag,
                        StringWithSuffix.appendSuffix(
                            "", "",
                            StringAppender.appendResolved("", "", StringBuilder(), milestoneKey)
                        )
                    )
                } else {
                    val tokens = AdStrategyManager.adjustEventTokens
                    // The token map may be null or lack this milestone. In either case only a
                    // warning is logged and the flag stays unset.
                    if (tokens != null && tokens.containsKey(milestoneKey)) {
                        // The token is read again from AdStrategyManager rather than from the
                        // local tokens value that was just checked.
                        val adjustEvent = AdjustEvent(AdStrategyManager.adjustEventTokens?.get(milestoneKey))
                        Adjust.trackEvent(adjustEvent)
                        AppLogger.logDebugWithTag(
                            AppLogger.tag,
                            StringWithSuffix.appendSuffix(
                                "", "",
                                StringBuilder()
                                    .append(StringDecoder.decode("", ""))
                                    .append(JsonUtils.toJson(adjustEvent))
                            )
                        )
                        // The flag is stored only after Adjust.trackEvent has been called, so each
                        // milestone key sends at most one event while the flag is kept.
                        KeyValueStore.putBoolean(milestoneKey, true)
                    } else {
                        AppLogger.logWarnWithTag(
                            AppLogger.tag,
                            StringWithSuffix.appendSuffix(
                                "", "",
                                StringAppender.appendResolved("", "", StringBuilder(), milestoneKey)
                            )
                        )
                    }
                }
            }

            // Ordinal 1 sends the same events as ordinal 0 and then logs and stores
            // AdShowManager.interstitialCount under adAlertKey instead of counting milestones.
            1 -> {
                val adPosition = adSession.config.adPosition
                AdTracker.track(
                    network,
                    ParamStrings.checkParamString(
                        "",
                        "",
                        source,
                        "",
                        ""
                    ),
                    "",
                    "",
                    adPosition
                )

                try {
                    val jsonObject = JSONObject()
                    jsonObject.put(StringDecoder.decode("", ""), source)
                    jsonObject.put(StringDecoder.decode("", ""), 1000 * revenue)
                    jsonObject.put(StringDecoder.decode("", ""), network)
                    jsonObject.put(StringDecoder.decode("", ""), adPosition)
                    jsonObject.put(StringDecoder.decode("", ""), adName)
                    val sdk = ThinkingAnalyticsHelper.getThinkingAnalytics()
                    sdk?.track(StringDecoder.decode("", ""), jsonObject)
                    val eventId = UUID.randomUUID().toString()
                    val timestamp = ApiClient.getServerTime()
                    val sessionCount = AppForegroundObserver.sessionCount
                    val eventName = StringDecoder.decode("", "")
                    val event = Event(
                        eventId = eventId,
                        eventName = eventName,
                        timestamp = timestamp,
                        sessionCount = sessionCount,
                        source = source,
                        adPosition = adPosition,
                        adName = adName,
                        revenue = revenue,
                        network = network
                    )
                    EventUploader.trackEvent(event)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                val interstitialCount = AdShowManager.interstitialCount
                // The log message is source followed by the interstitial count. The same count is
                // then written to adAlertKey.
                val message = IntBuilder.buildWithInt(
                    "",
                    "",
                    StringAppender.appendResolved("", "", StringBuilder(), source),
                    interstitialCount
                )
                AppLogger.logDebugWithTag(AppLogger.tag, message)
                KeyValueStore.putInt(adAlertKey, interstitialCount)
            }

            // Ordinal 2 sends the shared events and stores AdShowManager.bannerCount under
            // adAlertKey.
            2 -> {
                val adPosition = adSession.config.adPosition
                AdTracker.track(
                    network,
                    ParamStrings.checkParamString(
                        "",
                        "",
                        source,
                        "",
                        ""
                    ),
                    "",
                    "",
                    adPosition
                )

                try {
                    val jsonObject = JSONObject()
                    jsonObject.put(StringDecoder.decode("", ""), source)
                    jsonObject.put(StringDecoder.decode("", ""), 1000 * revenue)
                    jsonObject.put(StringDecoder.decode("", ""), network)
                    jsonObject.put(StringDecoder.decode("", ""), adPosition)
                    jsonObject.put(StringDecoder.decode("", ""), adName)
                    val sdk = ThinkingAnalyticsHelper.getThinkingAnalytics()
                    sdk?.track(StringDecoder.decode("", ""), jsonObject)
                    val eventId = UUID.randomUUID().toString()
                    val timestamp = ApiClient.getServerTime()
                    val sessionCount = AppForegroundObserver.sessionCount
                    val eventName = StringDecoder.decode("", "")
                    val event = Event(
                        eventId = eventId,
                        eventName = eventName,
                        timestamp = timestamp,
                        sessionCount = sessionCount,
                        source = source,
                        adPosition = adPosition,
                        adName = adName,
                        revenue = revenue,
                        network = network
                    )
                    EventUploader.trackEvent(event)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                KeyValueStore.putInt(adAlertKey, AdShowManager.bannerCount)
            }

            // Ordinal 3 only sends the shared AdTracker event, the analytics event and the
            // uploaded Event.
            3 -> {
                val adPosition = adSession.config.adPosition
                AdTracker.track(
                    network,
                    ParamStrings.checkParamString(
                        "",
                        "",
                        source,
                        "",
                        ""
                    ),
                    "",
                    "",
                    adPosition
                )

                try {
                    val jsonObject = JSONObject()
                    jsonObject.put(StringDecoder.decode("", ""), source)
                    jsonObject.put(StringDecoder.decode("", ""), 1000 * revenue)
                    jsonObject.put(StringDecoder.decode("", ""), network)
                    jsonObject.put(StringDecoder.decode("", ""), adPosition)
                    jsonObject.put(StringDecoder.decode("", ""), adName)
                    val sdk = ThinkingAnalyticsHelper.getThinkingAnalytics()
                    sdk?.track(StringDecoder.decode("", ""), jsonObject)
                    val eventId = UUID.randomUUID().toString()
                    val timestamp = ApiClient.getServerTime()
                    val sessionCount = AppForegroundObserver.sessionCount
                    val eventName = StringDecoder.decode("", "")
                    val event = Event(
                        eventId = eventId,
                        eventName = eventName,
                        timestamp = timestamp,
                        sessionCount = sessionCount,
                        source = source,
                        adPosition = adPosition,
                        adName = adName,
                        revenue = revenue,
                        network = network
                    )
                    EventUploader.trackEvent(event)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // Ordinal 4 matches ordinal 3, with no extra counters.
            4 -> {
                val adPosition = adSession.config.adPosition
                AdTracker.track(
                    network,
                    ParamStrings.checkParamString(
                        "",
                        "",
                        source,
                        "",
                        ""
                    ),
                    "",
                    "",
                    adPosition
                )

                try {
                    val jsonObject = JSONObject()
                    jsonObject.put(StringDecoder.decode("", ""), source)
                    jsonObject.put(StringDecoder.decode("", ""), 1000 * revenue)
                    jsonObject.put(StringDecoder.decode("", ""), network)
                    jsonObject.put(StringDecoder.decode("", ""), adPosition)
                    jsonObject.put(StringDecoder.decode("", ""), adName)
                    val sdk = ThinkingAnalyticsHelper.getThinkingAnalytics()
                    sdk?.track(StringDecoder.decode("", ""), jsonObject)
                    val eventId = UUID.randomUUID().toString()
                    val timestamp = ApiClient.getServerTime()
                    val sessionCount = AppForegroundObserver.sessionCount
                    val eventName = StringDecoder.decode("", "")
                    val event = Event(
                        eventId = eventId,
                        eventName = eventName,
                        timestamp = timestamp,
                        sessionCount = sessionCount,
                        source = source,
                        adPosition = adPosition,
                        adName = adName,
                        revenue = revenue,
                        network = network
                    )
                    EventUploader.trackEvent(event)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            else -> throw NoWhenBranchMatchedException()
        }

        // After the per-ordinal events, a type-level event is sent as in trackAdEvent, with the
        // network added to the JSON.
        val typeName = adSession.config.type.typeName
        val adPosition = adSession.config.adPosition
        val ecpm = 1000 * revenue
        AdTracker.track(
            typeName,
            ParamStrings.checkParamString(
                "",
                "",
                source,
                "",
                ""
            ),
            "",
            "",
            adPosition
        )

        // Only this final JSON event depends on trackingEnabled. The per-ordinal events above do
        // not.
        if (ThinkingAnalyticsHelper.trackingEnabled) {
            try {
                val jsonObject = JSONObject()
                jsonObject.put(StringDecoder.decode("", ""), source)
                jsonObject.put(StringDecoder.decode("", ""), typeName)
                jsonObject.put(StringDecoder.decode("", ""), adPosition)
                jsonObject.put(StringDecoder.decode("", ""), adName)
                jsonObject.put(StringDecoder.decode("", ""), ecpm)
                jsonObject.put(StringDecoder.decode("", ""), network)
                val sdk = ThinkingAnalyticsHelper.getThinkingAnalytics()
                sdk?.track(StringDecoder.decode("", ""), jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // Revenue goes to at most one reporter, chosen by matching business against three decoded
        // names in order. If none matches, nothing is forwarded. MediationRevenueTracker is the
        // only one called without typeId.
        if (StringDecoder.decode("", "") == adSession.config.business) {
            MediationRevenueTracker.trackAdRevenue(
                adSession.config.adPosition,
                adName,
                revenue,
                currency,
                precision,
                network
            )
        } else if (StringDecoder.decode("", "") == adSession.config.business) {
            AdSdkManager.instance.trackAdRevenue(
                adSession.config.type.typeId,
                adSession.config.adPosition,
                adName,
                revenue,
                currency,
                precision,
                network
            )
        } else if (StringDecoder.decode("", "") == adSession.config.business) {
            AdRevenueReporter.instance.reportAdRevenue(
                adSession.config.type.typeId,
                adSession.config.adPosition,
                adName,
                revenue,
                currency,
                precision,
                network
            )
        }
        // This repeats trackAdEvent's daily counter for the same decoded adName on TYPE_A, using
        // the same rollover and write order.
        if (StringDecoder.decode("", "") == adName) {
            if (AdPlacement.TYPE_A == adSession.config.type) {
                val name = StringDecoder.decode("", "")
                // getDailyCount(name) plus one is written under timesKey in today's map.
                val times: Int = KeyValueStore.getDailyCount(name)
                val timesKey = StringDecoder.decode("", "")
                val num = times + 1

                val mmkvDaily = TimeFormatter.nowDateTime()
                val json = KeyValueStore.getString(KeyValueStore.DAILY_KEY, "")
                var daily: DailyData? = null
                if (json.isNotEmpty()) {
                    val gson = Gson()
                    daily = gson.fromJson(json, DailyData::class.java)
                }
                if (daily == null || mmkvDaily != daily.date) {
                    daily = DailyData(
                        mmkvDaily,
                        LinkedHashMap<String, Int>()
                    )
                    KeyValueStore.putString(
                        KeyValueStore.DAILY_KEY, Gson().toJson(
                            daily
                        )
                    )
                }
                val currtTimesMap = daily.timesMap
                currtTimesMap[timesKey] = num
                KeyValueStore.putString(
                    KeyValueStore.DAILY_KEY, Gson().toJson(
                        daily
                    )
                )
            }
        }
    }

    /**
     * 广告错误回调
     */
    fun onAdError(source: String, errorCode: AdErrorCode) {
        // The log line is uniqueKey and source, followed by the error code and message, each after
        // a decoded separator.
        AppLogger.logDebugWithTag(
            AppLogger.tag,
            StringAppender.appendResolved("", "", StringBuilder().append(adSession.uniqueKey), source)
                .append(StringDecoder.decode("", "")).append(errorCode.code)
                .append(StringDecoder.decode("", "")).append(errorCode.message)
                .toString()
        )

        // The session's callback receives the error before any other reaction in this method.
        if (adSession.callback != null) {
            adSession.callback!!.onAdError(source, errorCode)
        }
        // isAdShowing is cleared only for one decoded source value. Errors from other sources
        // leave it unchanged.
        if (source == StringDecoder.decode("", "")) {
            AppForegroundObserver.isAdShowing = false
        }
        // Only error code 10000001 triggers a reload. A new scope is created for each call, and
        // because Dispatchers.Main dispatches, the reload runs after this method returns.
        if (errorCode.code == 10000001) {
            CoroutineScope(Dispatchers.Main).launch {
                adSession.reload()
            }
        }
        val pendingKey = adSession.config.type.typeName
        // Every error, including those that cause a reload, is reported with its source, code,
        // type name and message.
        ThinkingAnalyticsHelper.trackEventWithCode(source, errorCode.code, pendingKey, errorCode.message)
    }

    /**
     * 上报广告状态埋点
     */
    fun trackAdState() {
        // The log line is uniqueKey with a decoded suffix.
        AppLogger.logDebugWithTag(
            AppLogger.tag,
            StringWithSuffix.appendSuffix("", "", StringBuilder().append(adSession.uniqueKey))
        )

        val adType = adSession.config.type.typeName
        val position = adSession.config.adPosition

        // The JSON event here depends on debugEnabled, a different flag from the trackingEnabled
        // flag used by the show callbacks.
        if (ThinkingAnalyticsHelper.debugEnabled) {
            try {
                val jsonObject = JSONObject()
                jsonObject.put(StringDecoder.decode("", ""), adType)
                jsonObject.put(StringDecoder.decode("", ""), position)
                val sdk = ThinkingAnalyticsHelper.getThinkingAnalytics()
                sdk?.track(StringDecoder.decode("", ""), jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 广告加载成功回调
     */
    fun onAdLoaded(source: String, status: Int) {
        // The log is uniqueKey, source, a separator, the ad's ecpm and then status. If ad is null,
        // StringBuilder appends the text null in place of the ecpm.
        val builder = StringAppender.appendResolved(
            "", "",
            StringBuilder().append(adSession.uniqueKey), source
        ).append(StringDecoder.decode("", ""))
        val ad = adSession.ad
        AppLogger.logDebugWithTag(
            AppLogger.tag,
            StringWithSuffix.appendSuffix(
                "", "",
                IntAppender.appendInt("", "", builder.append(ad?.ecpm), status)
            )
        )
        // requestId takes the source and the session's source is cleared. onAdStateChanged does
        // the reverse, so after either callback only one of the two fields is non-empty.
        adSession.requestId = source
        adSession.source = ""
        // createdAt is set in milliseconds, unlike the second-based times stored in KeyValueStore.
        adSession.createdAt = System.currentTimeMillis()
        if (adSession.ad != null) {
            adSession.ad!!.loading = false
        }
        // loadState is set to 0. No other method here changes it.
        adSession.loadState = 0
        // A waiting loader receives true. trackAdResult sets loader to null, so a loader set
        // before a show is not called after it.
        if (adSession.loader != null) {
            adSession.loader!!.invoke(true)
        }

        val adType = adSession.config.type.typeName
        val position = adSession.config.adPosition

        // The argument order differs from the show events: position comes first, the type name
        // sits inside the parameter string, and source comes last.
        AdTracker.track(
            position,
            ParamStrings.checkParamString(
                "",
                "",
                adType,
                "",
                ""
            ),
            "",
            "",
            source
        )
        // The load event depends on debugEnabled, like trackAdState.
        if (ThinkingAnalyticsHelper.debugEnabled) {
            try {
                val jsonObject = JSONObject()
                jsonObject.put(StringDecoder.decode("", ""), adType)
                jsonObject.put(StringDecoder.decode("", ""), position)
                jsonObject.put(StringDecoder.decode("", ""), source)
                jsonObject.put(StringDecoder.decode("", ""), status)
                val sdk = ThinkingAnalyticsHelper.getThinkingAnalytics()
                sdk?.track(StringDecoder.decode("", ""), jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 记录失败信息,并按广告类型启动协程
     */
    fun onAdStateChanged(source: String, status: Int, errorCode: Int) {
        // The log nests uniqueKey with status, then source, then errorCode, then a decoded suffix.
        AppLogger.logDebugWithTag(
            AppLogger.tag,
            StringWithSuffix.appendSuffix(
                "", "",
                IntAppender.appendInt(
                    "", "",
                    StringAppender.appendResolved(
                        "", "",
                        IntAppender.appendInt("", "", StringBuilder().append(adSession.uniqueKey), status),
                        source
                    ),
                    errorCode
                )
            )
        )

        // requestId is cleared and source becomes the status followed by the source. With status 3
        // and source s, for example, the result is roughly 3 and s joined by
        // StringBuilderResolver.
        adSession.requestId = ""
        adSession.source = StringBuilderResolver.buildStringWith(
            "", "",
            IntAppender.appendInt("", "", StringBuilder(), status),
            source
        )

        // TYPE_D reloads only when business matches one decoded name. Every other placement type
        // always reloads after a failure. The reload is launched on Main and runs after this
        // method returns.
        if (AdPlacement.TYPE_D == adSession.config.type) {
            if (StringDecoder.decode("", "") == adSession.config.business) {
                CoroutineScope(Dispatchers.Main).launch {
                    adSession.reload()
                }
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                adSession.reload()
            }
        }
        val adType = adSession.config.type.typeName
        val position = adSession.config.adPosition
        // This uses the same argument order as onAdLoaded: position, a parameter string around the
        // type name, and source.
        AdTracker.track(
            position,
            ParamStrings.checkParamString(
                "",
                "",
                adType,
                "",
                ""
            ),
            "",
            "",
            source
        )
        // The failure event carries errorCode and status next to type, position and source, and
        // depends on debugEnabled.
        if (ThinkingAnalyticsHelper.debugEnabled) {
            try {
                val jsonObject = JSONObject()
                jsonObject.put(StringDecoder.decode("", ""), adType)
                jsonObject.put(StringDecoder.decode("", ""), position)
                jsonObject.put(StringDecoder.decode("", ""), errorCode)
                jsonObject.put(StringDecoder.decode("", ""), status)
                jsonObject.put(StringDecoder.decode("", ""), source)
                val sdk = ThinkingAnalyticsHelper.getThinkingAnalytics()
                sdk?.track(StringDecoder.decode("", ""), jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 广告结束回调,800ms 后重置会话
     */
    fun onAdFinished(source: String, finished: Boolean) {
        // The log line is uniqueKey and source, followed by the finished flag after a decoded
        // separator.
        AppLogger.logDebugWithTag(
            AppLogger.tag,
            StringAppender.appendResolved("", "", StringBuilder().append(adSession.uniqueKey), source)
                .append(StringDecoder.decode("", "")).append(finished).toString()
        )
        // ad.loading is set back to false after trackAdResult set it to true.
        if (adSession.ad != null) adSession.ad!!.loading = false
        // The session's callback is told before the reset is scheduled.
        if (adSession.callback != null) {
            adSession.callback!!.onAdFinished(source, finished)
        }
        // resetAd runs 800 ms later on the main handler, after the remaining steps of this method
        // have already run on the current thread. The lambda keeps this tracker's session.
        AppExecutor.mainHandler.postDelayed(
            { resetAd(adSession) },
            800L
        )
        // Lowers the firstLaunchPending flag that trackAdResult raised for the same three
        // placement types.
        if (AdPlacement.TYPE_B == adSession.config.type
            || AdPlacement.TYPE_A == adSession.config.type
            || AdPlacement.TYPE_C == adSession.config.type
        ) {
            AdShowManager.firstLaunchPending = false
        }
        // Uses the same decoded source check as onAdError for clearing isAdShowing.
        if (source == StringDecoder.decode("", "")) {
            AppForegroundObserver.isAdShowing = false
        }
        // The finish time is stored in epoch seconds under a key built from source.
        KeyValueStore.putLong(
            StringBuilderResolver.buildStringWith(
                "",
                "",
                StringBuilder(),
                source
            ),
            System.currentTimeMillis() / 1000
        )
        // For TYPE_A and TYPE_B, the shared decoded time key is overwritten with the finish time,
        // replacing the value trackAdResult stored at show time.
        if (AdPlacement.TYPE_A == adSession.config.type || AdPlacement.TYPE_B == adSession.config.type) {
            KeyValueStore.putLong(
                StringDecoder.decode("", ""),
                System.currentTimeMillis() / 1000
            )
        }
    }

    companion object {
        /**
         * Calls reset on the given session. The delayed task in onAdFinished reaches it through
         * this static function with the session it captured.
         */
        fun resetAd(adSession: AdSession) {
            adSession.reset()
        }
    }
}
