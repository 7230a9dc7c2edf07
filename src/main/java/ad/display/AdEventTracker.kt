/*
 * Records each stage of one AdPlacement's ad: request, load, step, failure, show with revenue, and
 * close. It writes debug logs, sends analytics events, keeps per-day counters and timestamps in
 * KeyValueStore, and passes revenue on to attribution and mediation reporters. Every report method
 * reads session.config for the ad type, position and business, and several of them also change
 * session state (loader.ready, currentAd, name, message, status, createTime) that the load and
 * show flow reads. Per-day counts live in one Gson-serialised DailyData record under
 * KeyValueStore.dailyKey, which is replaced when its date differs from DateFormats.formatNow().
 * Failure and step reports can launch a RetryTask on the main dispatcher.
 */
package ad.display

import ad.show.AdLogger
import ad.show.AdType
import ad.show.AppLifecycleTracker
import ad.show.ConfigNameLookup
import ad.show.ContextKeyResolver
import ad.show.InterstitialManager
import ad.show.KeyFormatter
import ad.show.LogFormatter
import ad.show.MessageFormatter
import strings.StringDecoder.Builder as MessageFormatter2
import ad.show.SdkCore
import ad.show.StringAppender
import analytics.EventTracker
import app.ads.AdRevenueReporter
import app.event.EventReporter
import app.strategy.AdStrategyManager
import app.strategy.DebugFlags
import app.device.AppLogger
import app.util.DateFormats
import app.util.JsonUtils
import app.util.KeyValueStore
import app.util.ThinkingTracker
import ads.adapter.MediationSdkBridge
import ads.levelplay.LevelPlayAdapter
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustEvent
import com.google.gson.Gson
import com.evlaLin.mediation.sdk.bean.DailyData
import com.evlaLin.mediation.sdk.bean.Event
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import strings.StringDecoder

/**
 * Keeps no state of its own: everything it reads or changes belongs to the placement passed in or
 * to shared singletons, so any tracker built on the same placement works on the same records.
 */
class AdEventTracker(private val session: AdPlacement) {
    /**
     * Logs the event and sends a gated analytics event with the scaled revenue. For reward ads
     * from one particular platform it also bumps a daily counter, and it always ends with a
     * mediation-bridge event.
     */
    fun reportAdEvent(adId: String, platformId: String, paidAmount: Double) {
        val logMsg = StringAppender.append(
            "", "",
            StringAppender.append("", "", StringBuilder().append(session.buildKey()), adId), platformId
        ).append(StringDecoder.decode("", "")).append(paidAmount).toString()
        AppLogger.logDebug(AppLogger.TAG, logMsg)
        val typeName = session.config.type.typeName
        val position = session.config.adPosition
        // The tracked revenue is the paid amount times 1000, so a paid amount of 0.0025 is sent as
        // 2.5.
        val revenue = paidAmount * 1000
        AdLogger.log(typeName, ContextKeyResolver.resolveContextKey("", "", adId, "", ""), "", "", position)
        // The property map is built only while tracking is enabled. A JSONException from put is
        // printed and skips the track call, but the rest of the method still runs.
        if (ThinkingTracker.isTrackingEnabled) {
            try {
                val props = JSONObject()
                props.put(StringDecoder.decode("", ""), adId)
                props.put(StringDecoder.decode("", ""), typeName)
                props.put(StringDecoder.decode("", ""), position)
                props.put(StringDecoder.decode("", ""), platformId)
                props.put(StringDecoder.decode("", ""), revenue)
                // If getSdk() returns null the event is dropped with no log.
                ThinkingTracker.getSdk()?.track(StringDecoder.decode("", ""), props)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // The counter update needs both conditions: the platform must equal one decoded constant
        // and the configured type must be REWARD.
        if (
            StringDecoder.decode("", "") == platformId
            && AdType.REWARD == session.config.type
        ) {
            // newCount is the stored daily count plus one, so a stored 3 is written back as 4.
            val adCount = KeyValueStore.getDailyCount(StringDecoder.decode("", ""))
            val countKey = StringDecoder.decode("", "")
            val newCount = adCount + 1
            val newDay = DateFormats.formatNow()
            val key = KeyValueStore.dailyKey
            val existing = KeyValueStore.getString(key, "")
            // An empty stored string means no record yet. Malformed JSON would make Gson throw out
            // of this method, skipping the bridge call at the end.
            var data: DailyData? = if (existing.isNotEmpty()) {
                Gson().fromJson(existing, DailyData::class.java)
            } else {
                null
            }
            // Start a fresh daily record when none is stored or the stored one is from another day
            if (data == null || newDay != data.date) {
                // The fresh record with an empty map is saved at once, before the counter is added
                // to it and saved again below.
                data = DailyData(newDay, LinkedHashMap())
                KeyValueStore.putString(key, Gson().toJson(data))
            }
            // Changes to timesMap live only in this object until the next putString serialises the
            // whole record back.
            data.timesMap[countKey] = newCount
            KeyValueStore.putString(key, Gson().toJson(data))
        }
        // Runs on every call, whether or not the reward counter branch ran, with null as the
        // second argument.
        MediationSdkBridge.trackEvent(StringDecoder.decode("", ""), null)
    }

    /**
     * Sends the same log and gated event as reportAdEvent, then a second, smaller event. It leaves
     * session state and daily counters untouched.
     */
    fun reportImpression(adId: String, platformId: String, paidAmount: Double) {
        val logMsg = StringAppender.append(
            "", "",
            StringAppender.append("", "", StringBuilder().append(session.buildKey()), adId), platformId
        ).append(StringDecoder.decode("", "")).append(paidAmount).toString()
        AppLogger.logDebug(AppLogger.TAG, logMsg)
        val typeName = session.config.type.typeName
        val position = session.config.adPosition
        val revenue = paidAmount * 1000
        AdLogger.log(typeName, ContextKeyResolver.resolveContextKey("", "", adId, "", ""), "", "", position)
        if (ThinkingTracker.isTrackingEnabled) {
            try {
                val props = JSONObject()
                props.put(StringDecoder.decode("", ""), adId)
                props.put(StringDecoder.decode("", ""), typeName)
                props.put(StringDecoder.decode("", ""), position)
                props.put(StringDecoder.decode("", ""), platformId)
                props.put(StringDecoder.decode("", ""), revenue)
                ThinkingTracker.getSdk()?.track(StringDecoder.decode("", ""), props)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // Unlike the block above, this event with only the ad id and scaled revenue is not gated
        // by isTrackingEnabled. It is sent whenever getSdk() returns an instance.
        try {
            val props = JSONObject()
            props.put(StringDecoder.decode("", ""), adId)
            props.put(StringDecoder.decode("", ""), revenue)
            ThinkingTracker.getSdk()?.track(StringDecoder.decode("", ""), props)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Handles a shown ad. It notifies the callback, updates session and loader flags, bumps the
     * per-ad daily impression count and timestamps, and runs type-specific bookkeeping chosen by
     * ordinal. It then sends a general revenue event, routes the unscaled revenue to one reporter
     * chosen by business, may bump the reward counter, and ends with a bridge event.
     */
    fun reportAdRevenue(
        adId: String,
        networkName: String,
        paidAmount: Double,
        adFormat: String,
        mediation: String,
        unitId: String
    ) {
        AdLogger.log(networkName, ContextKeyResolver.resolveContextKey("", "", adId, "", ""), "", "", adFormat)
        val logMsg = StringAppender.append(
            "", "",
            StringAppender.append("", "", StringBuilder().append(session.buildKey()), adId), networkName
        ).append(StringDecoder.decode("", "")).append(paidAmount).toString()
        AppLogger.logDebug(AppLogger.TAG, logMsg)
        // The callback runs before any bookkeeping below, so a listener that reads the stored
        // counters sees the values from before this show.
        session.callback?.onShown(adId)
        // With currentAd cleared, the currentAd?.invoke(true) in reportAdLoaded does nothing until
        // a new one is assigned.
        session.currentAd = null
        // ready is set true here, while reportAdClosed and reportAdLoaded set it false.
        session.loader?.ready = true
        val shownType = session.config.type
        // The loading dialog and firstLoad flag apply only to the three full-screen types.
        // reportAdClosed sets firstLoad back to false for the same types.
        if (AdType.INTERSTITIAL == shownType || AdType.REWARD == shownType || AdType.SPLASH == shownType) {
            SdkCore.dismissLoadingDialogOnMain()
            InterstitialManager.firstLoad = true
        }
        val adKey = MessageFormatter.format("", "", StringBuilder(), adId)
        // The per-ad count goes into the same DailyData record as the reward counter, keyed by
        // adKey. A stored 5 becomes 6.
        val impressionCount = KeyValueStore.getDailyCount(adKey) + 1
        val newDay = DateFormats.formatNow()
        val key = KeyValueStore.dailyKey
        val existing = KeyValueStore.getString(key, "")
        var data: DailyData? = if (existing.isNotEmpty()) {
            Gson().fromJson(existing, DailyData::class.java)
        } else {
            null
        }
        // Start a fresh daily record when none is stored or the stored one is from another day
        if (data == null || newDay != data.date) {
            data = DailyData(newDay, LinkedHashMap())
            KeyValueStore.putString(key, Gson().toJson(data))
        }
        data.timesMap[adKey] = impressionCount
        KeyValueStore.putString(key, Gson().toJson(data))
        val lastImpressionKey = MessageFormatter.format("", "", StringBuilder(), adId)
        // Stored in whole seconds, so 12,345,678 ms becomes 12,345. reportAdClosed overwrites this
        // with the close time.
        KeyValueStore.putLong(lastImpressionKey, System.currentTimeMillis() / 1000)
        // This per-ad integer is reset to 0 on every show.
        KeyValueStore.putInt(StringDecoder.decode("", "") + adId, 0)
        // This single shared timestamp is used for both reward and interstitial ads, so showing
        // either one updates the same value.
        if (AdType.REWARD == session.config.type || AdType.INTERSTITIAL == session.config.type) {
            KeyValueStore.putLong(
                StringDecoder.decode("", ""),
                System.currentTimeMillis() / 1000
            )
        }
        // revenueKey is used only by the branches for ordinals 1 and 2.
        val revenueKey = MessageFormatter.format("", "", StringBuilder(), adId)
        // Branches follow the declaration order of the ad types
        when (session.config.type.ordinal) {
            0 -> {
                val adPosition = session.config.adPosition
                AdLogger.log(unitId, ContextKeyResolver.resolveContextKey("", "", adId, "", ""), "", "", adPosition)
                try {
                    val props = JSONObject()
                    props.put(StringDecoder.decode("", ""), adId)
                    props.put(StringDecoder.decode("", ""), paidAmount * 1000)
                    props.put(StringDecoder.decode("", ""), unitId)
                    props.put(StringDecoder.decode("", ""), adPosition)
                    props.put(StringDecoder.decode("", ""), networkName)
                    ThinkingTracker.getSdk()?.track(StringDecoder.decode("", ""), props)
                    // Each Event gets a fresh random request id, DebugFlags.now() as its time and
                    // the current session count. The id is passed as 0L and three other fields as
                    // null.
                    val requestId = UUID.randomUUID().toString()
                    val serverTime = DebugFlags.now()
                    val sessionCount = AppLifecycleTracker.sessionCount.toLong()
                    val eventType = StringDecoder.decode("", "")
                    val eventEntity = Event(
                        0L,
                        requestId,
                        eventType,
                        serverTime,
                        null,
                        sessionCount,
                        null,
                        null,
                        adId,
                        adPosition,
                        networkName,
                        paidAmount,
                        unitId
                    )
                    // Reporting sits inside the try, so a JSONException from any put above skips
                    // both the analytics track and this report.
                    EventReporter.reportEvent(eventEntity)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // The show counter is incremented and saved before revKey is checked, so it rises
                // on every show of this type. On the third show, for example, the key built from 3
                // is checked.
                val showCount = KeyValueStore.getInt(StringDecoder.decode("", ""), 0) + 1
                KeyValueStore.putInt(StringDecoder.decode("", ""), showCount)
                val revKey = KeyFormatter.format("", "", StringBuilder(), showCount)
                // A stored true flag means the event for this count was already sent, so only an
                // error log is written.
                if (KeyValueStore.getBoolean(revKey, false)) {
                    AppLogger.logError(
                        AppLogger.TAG,
                        LogFormatter.format("", "", StringAppender.append("", "", StringBuilder(), revKey))
                    )
                } else {
                    val map = AdStrategyManager.extraParams
                    // Only counts whose key appears in AdStrategyManager.extraParams have a mapped
                    // value. That value becomes the AdjustEvent token, and the flag is set after
                    // tracking so the count is not sent again while the flag stays stored.
                    if (map != null && map.containsKey(revKey)) {
                        val event = AdjustEvent(AdStrategyManager.extraParams?.get(revKey))
                        Adjust.trackEvent(event)
                        AppLogger.logDebug(
                            AppLogger.TAG,
                            LogFormatter.format(
                                "", "",
                                StringBuilder()
                                    .append(StringDecoder.decode("", ""))
                                    .append(JsonUtils.toJson(event))
                            )
                        )
                        KeyValueStore.putBoolean(revKey, true)
                    } else {
                        // A count with no mapping is logged as an error and never flagged, so a
                        // mapping added later can still fire for a later show that reaches that
                        // count.
                        AppLogger.logError(
                            AppLogger.TAG,
                            LogFormatter.format("", "", StringAppender.append("", "", StringBuilder(), revKey))
                        )
                    }
                }
            }
            1 -> {
                val adPosition = session.config.adPosition
                AdLogger.log(unitId, ContextKeyResolver.resolveContextKey("", "", adId, "", ""), "", "", adPosition)
                try {
                    val props = JSONObject()
                    props.put(StringDecoder.decode("", ""), adId)
                    props.put(StringDecoder.decode("", ""), paidAmount * 1000)
                    props.put(StringDecoder.decode("", ""), unitId)
                    props.put(StringDecoder.decode("", ""), adPosition)
                    props.put(StringDecoder.decode("", ""), networkName)
                    ThinkingTracker.getSdk()?.track(StringDecoder.decode("", ""), props)
                    val requestId = UUID.randomUUID().toString()
                    val serverTime = DebugFlags.now()
                    val sessionCount = AppLifecycleTracker.sessionCount.toLong()
                    val eventType = StringDecoder.decode("", "")
                    val eventEntity = Event(
                        0L,
                        requestId,
                        eventType,
                        serverTime,
                        null,
                        sessionCount,
                        null,
                        null,
                        adId,
                        adPosition,
                        networkName,
                        paidAmount,
                        unitId
                    )
                    EventReporter.reportEvent(eventEntity)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Stores InterstitialManager.pendingPriority under this ad's revenueKey and logs
                // the stored value.
                val bannerTimes = InterstitialManager.pendingPriority
                val logMsg = KeyFormatter.format(
                    "", "",
                    StringAppender.append("", "", StringBuilder(), adId), bannerTimes
                )
                AppLogger.logDebug(AppLogger.TAG, logMsg)
                KeyValueStore.putInt(revenueKey, bannerTimes)
            }
            2 -> {
                val adPosition = session.config.adPosition
                AdLogger.log(unitId, ContextKeyResolver.resolveContextKey("", "", adId, "", ""), "", "", adPosition)
                try {
                    val props = JSONObject()
                    props.put(StringDecoder.decode("", ""), adId)
                    props.put(StringDecoder.decode("", ""), paidAmount * 1000)
                    props.put(StringDecoder.decode("", ""), unitId)
                    props.put(StringDecoder.decode("", ""), adPosition)
                    props.put(StringDecoder.decode("", ""), networkName)
                    ThinkingTracker.getSdk()?.track(StringDecoder.decode("", ""), props)
                    val requestId = UUID.randomUUID().toString()
                    val serverTime = DebugFlags.now()
                    val sessionCount = AppLifecycleTracker.sessionCount.toLong()
                    val eventType = StringDecoder.decode("", "")
                    val eventEntity = Event(
                        0L,
                        requestId,
                        eventType,
                        serverTime,
                        null,
                        sessionCount,
                        null,
                        null,
                        adId,
                        adPosition,
                        networkName,
                        paidAmount,
                        unitId
                    )
                    EventReporter.reportEvent(eventEntity)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Stores bannerPriority where the previous branch stores pendingPriority. The
                // branches for ordinals 3 and 4 keep no extra state.
                KeyValueStore.putInt(revenueKey, InterstitialManager.bannerPriority)
            }
            3 -> {
                val adPosition = session.config.adPosition
                AdLogger.log(unitId, ContextKeyResolver.resolveContextKey("", "", adId, "", ""), "", "", adPosition)
                try {
                    val props = JSONObject()
                    props.put(StringDecoder.decode("", ""), adId)
                    props.put(StringDecoder.decode("", ""), paidAmount * 1000)
                    props.put(StringDecoder.decode("", ""), unitId)
                    props.put(StringDecoder.decode("", ""), adPosition)
                    props.put(StringDecoder.decode("", ""), networkName)
                    ThinkingTracker.getSdk()?.track(StringDecoder.decode("", ""), props)
                    val requestId = UUID.randomUUID().toString()
                    val serverTime = DebugFlags.now()
                    val sessionCount = AppLifecycleTracker.sessionCount.toLong()
                    val eventType = StringDecoder.decode("", "")
                    val eventEntity = Event(
                        0L,
                        requestId,
                        eventType,
                        serverTime,
                        null,
                        sessionCount,
                        null,
                        null,
                        adId,
                        adPosition,
                        networkName,
                        paidAmount,
                        unitId
                    )
                    EventReporter.reportEvent(eventEntity)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            4 -> {
                val adPosition = session.config.adPosition
                AdLogger.log(unitId, ContextKeyResolver.resolveContextKey("", "", adId, "", ""), "", "", adPosition)
                try {
                    val props = JSONObject()
                    props.put(StringDecoder.decode("", ""), adId)
                    props.put(StringDecoder.decode("", ""), paidAmount * 1000)
                    props.put(StringDecoder.decode("", ""), unitId)
                    props.put(StringDecoder.decode("", ""), adPosition)
                    props.put(StringDecoder.decode("", ""), networkName)
                    ThinkingTracker.getSdk()?.track(StringDecoder.decode("", ""), props)
                    val requestId = UUID.randomUUID().toString()
                    val serverTime = DebugFlags.now()
                    val sessionCount = AppLifecycleTracker.sessionCount.toLong()
                    val eventType = StringDecoder.decode("", "")
                    val eventEntity = Event(
                        0L,
                        requestId,
                        eventType,
                        serverTime,
                        null,
                        sessionCount,
                        null,
                        null,
                        adId,
                        adPosition,
                        networkName,
                        paidAmount,
                        unitId
                    )
                    EventReporter.reportEvent(eventEntity)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            else -> throw NoWhenBranchMatchedException()
        }
        val typeName = session.config.type.typeName
        val adPosition = session.config.adPosition
        // As in the other methods, this general event carries the paid amount times 1000, and it
        // also adds unitId.
        val revenue = paidAmount * 1000
        AdLogger.log(typeName, ContextKeyResolver.resolveContextKey("", "", adId, "", ""), "", "", adPosition)
        if (ThinkingTracker.isTrackingEnabled) {
            try {
                val props = JSONObject()
                props.put(StringDecoder.decode("", ""), adId)
                props.put(StringDecoder.decode("", ""), typeName)
                props.put(StringDecoder.decode("", ""), adPosition)
                props.put(StringDecoder.decode("", ""), networkName)
                props.put(StringDecoder.decode("", ""), revenue)
                props.put(StringDecoder.decode("", ""), unitId)
                ThinkingTracker.getSdk()?.track(StringDecoder.decode("", ""), props)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // Revenue goes to at most one of three reporters, chosen by comparing
        // session.config.business with three decoded constants. If none matches, no revenue
        // reporter is called. Every path passes the unscaled paidAmount.
        if (StringDecoder.decode("", "") == session.config.business) {
            LevelPlayAdapter.trackAdRevenue(
                session.config.adPosition,
                networkName,
                paidAmount,
                adFormat,
                mediation,
                unitId
            )
        } else if (StringDecoder.decode("", "") == session.config.business) {
            val typeId = session.config.type.typeId
            val pos = session.config.adPosition
            AdLogger.log(networkName, ContextKeyResolver.resolveContextKey("", "", pos, "", ""), "", "", adFormat)
            // The per-type count is read and written under keys built from separate decode calls,
            // each with typeId appended. A stored 2 becomes 3.
            val countKey = StringDecoder.decode("", "") + typeId
            val eventCount = KeyValueStore.getInt(countKey, 0) + 1
            KeyValueStore.putInt(StringDecoder.decode("", "") + typeId, eventCount)
            // The Adjust revenue object carries the unscaled amount with a decoded currency.
            // Callback parameters carry the unit id and the name looked up for typeId, and partner
            // parameters carry the format and position.
            val adjEvent = AdjustAdRevenue(StringDecoder.decode("", ""))
            adjEvent.setRevenue(paidAmount, StringDecoder.decode("", ""))
            adjEvent.setAdRevenueNetwork(networkName)
            adjEvent.setAdRevenueUnit(pos)
            adjEvent.setAdRevenuePlacement(mediation)
            adjEvent.addCallbackParameter(StringDecoder.decode("", ""), unitId)
            adjEvent.addCallbackParameter(
                StringDecoder.decode("", ""),
                ConfigNameLookup.getNameById(typeId)
            )
            adjEvent.addPartnerParameter(StringDecoder.decode("", ""), adFormat)
            adjEvent.addPartnerParameter(StringDecoder.decode("", ""), pos)
            Adjust.trackAdRevenue(adjEvent)
            EventTracker.reportEvent(typeId, paidAmount)
            // Keeps a running revenue total: a stored 1.25 plus 0.01 is saved as 1.26. If store is
            // null the total is not saved, but the Adjust and EventTracker calls above have
            // already run.
            val total = KeyValueStore.double + paidAmount
            KeyValueStore.store?.encode(KeyValueStore.doubleKey, total)
        } else if (StringDecoder.decode("", "") == session.config.business) {
            AdRevenueReporter.trackAdRevenue(
                paidAmount,
                session.config.type.typeId,
                session.config.adPosition,
                networkName,
                adFormat,
                mediation,
                unitId
            )
        }
        // Applies the same daily reward counter as reportAdEvent, but it matches on networkName
        // rather than a platform id.
        if (StringDecoder.decode("", "") == networkName
            && AdType.REWARD == session.config.type
        ) {
            val currentRewardCount = KeyValueStore.getDailyCount(StringDecoder.decode("", ""))
            val rewardKeyLocal = StringDecoder.decode("", "")
            val newRewardCount = currentRewardCount + 1
            val todayLocal = DateFormats.formatNow()
            val keyLocal = KeyValueStore.dailyKey
            val existingLocal = KeyValueStore.getString(keyLocal, "")
            var dataLocal: DailyData? = if (existingLocal.isNotEmpty()) {
                Gson().fromJson(existingLocal, DailyData::class.java)
            } else {
                null
            }
            if (dataLocal == null || todayLocal != dataLocal.date) {
                dataLocal = DailyData(todayLocal, LinkedHashMap())
                KeyValueStore.putString(keyLocal, Gson().toJson(dataLocal))
            }
            dataLocal.timesMap[rewardKeyLocal] = newRewardCount
            KeyValueStore.putString(keyLocal, Gson().toJson(dataLocal))
        }
        // Always runs last, after every revenue branch.
        MediationSdkBridge.trackEvent(StringDecoder.decode("", ""), null)
    }

    /**
     * Logs the failure, notifies the callback and may clear the pending-report flag. Only the one
     * error code checked below schedules a retry; every failure is then reported through
     * trackCodedEvent.
     */
    fun reportAdError(adId: String, error: AdErrorCode) {
        val logMsg = StringAppender.append("", "", StringBuilder().append(session.buildKey()), adId)
            .append(StringDecoder.decode("", "")).append(error.code)
            .append(StringDecoder.decode("", "")).append(error.message)
            .toString()
        AppLogger.logDebug(AppLogger.TAG, logMsg)
        session.callback?.onShowFailed(adId, error)
        if (adId == StringDecoder.decode("", "")) {
            AppLifecycleTracker.reportPending = false
        }
        if (error.code == 10000001) {
            // Each call creates a new scope on the main dispatcher and keeps no reference to the
            // job, so nothing here can cancel the retry once launched.
            CoroutineScope(Dispatchers.Main).launch {
                RetryTask(session).run()
            }
        }
        val typeName = session.config.type.typeName
        ThinkingTracker.trackCodedEvent(
            adId,
            error.code,
            typeName,
            error.message
        )
    }

    /**
     * Marks the loader not ready, notifies the callback, then resets the session. Afterwards it
     * clears firstLoad for full-screen types and records close timestamps under keys built the
     * same way as in reportAdRevenue.
     */
    fun reportAdClosed(adId: String, extra: Boolean) {
        val logMsg = StringAppender.append("", "", StringBuilder().append(session.buildKey()), adId)
            .append(StringDecoder.decode("", "")).append(extra).toString()
        AppLogger.logDebug(AppLogger.TAG, logMsg)
        session.loader?.ready = false
        // onClosed runs before session.reset(), so the listener still sees the session as it was
        // during the show.
        session.callback?.onClosed(adId, extra)
        session.reset()
        val closedType = session.config.type
        if (AdType.INTERSTITIAL == closedType || AdType.REWARD == closedType || AdType.SPLASH == closedType) {
            InterstitialManager.firstLoad = false
        }
        if (adId == StringDecoder.decode("", "")) {
            AppLifecycleTracker.reportPending = false
        }
        // This overwrites the per-ad timestamp that reportAdRevenue set at show time, so after a
        // close it holds the close time, in seconds.
        val lastImpressionKey = MessageFormatter.format("", "", StringBuilder(), adId)
        KeyValueStore.putLong(lastImpressionKey, System.currentTimeMillis() / 1000)
        // Updates the same shared reward and interstitial timestamp written at show time.
        if (AdType.REWARD == session.config.type || AdType.INTERSTITIAL == session.config.type) {
            KeyValueStore.putLong(
                StringDecoder.decode("", ""),
                System.currentTimeMillis() / 1000
            )
        }
    }

    /**
     * Logs the request and sends a type and position event. That event is gated by isLogEnabled
     * rather than the isTrackingEnabled flag used for revenue events.
     */
    fun reportAdRequest() {
        AppLogger.logDebug(
            AppLogger.TAG,
            LogFormatter.format("", "", StringBuilder().append(session.buildKey()))
        )
        val typeName = session.config.type.typeName
        val adPosition = session.config.adPosition
        if (ThinkingTracker.isLogEnabled) {
            try {
                val props = JSONObject()
                props.put(StringDecoder.decode("", ""), typeName)
                props.put(StringDecoder.decode("", ""), adPosition)
                ThinkingTracker.getSdk()?.track(StringDecoder.decode("", ""), props)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Handles an intermediate step or failure. It clears the loaded ad name, stores a step-and-id
     * message in the session, schedules a retry and sends a gated event with the step and value.
     */
    fun reportAdStep(adId: String, step: Int, value: Int) {
        val logMsg = LogFormatter.format(
            "", "",
            MessageFormatter2.append(
                "", "",
                StringAppender.append(
                    "", "",
                    MessageFormatter2.append("", "", StringBuilder().append(session.buildKey()), step), adId
                ), value
            )
        )
        AppLogger.logDebug(AppLogger.TAG, logMsg)
        // reportAdLoaded sets name to the ad id and clears message, so after this call the session
        // shows no loaded ad.
        session.name = ""
        session.message = MessageFormatter2.append("", "", StringBuilder(), step)
            .append(StringDecoder.decode("", "")).append(adId).toString()
        // Banner ads retry only when business matches one decoded constant; every other type
        // always retries.
        if (AdType.BANNER == session.config.type) {
            if (StringDecoder.decode("", "") == session.config.business) {
                CoroutineScope(Dispatchers.Main).launch {
                    RetryTask(session).run()
                }
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                RetryTask(session).run()
            }
        }
        val typeName = session.config.type.typeName
        val adPosition = session.config.adPosition
        AdLogger.log(adPosition, ContextKeyResolver.resolveContextKey("", "", typeName, "", ""), "", "", adId)
        if (ThinkingTracker.isLogEnabled) {
            try {
                val props = JSONObject()
                props.put(StringDecoder.decode("", ""), typeName)
                props.put(StringDecoder.decode("", ""), adPosition)
                props.put(StringDecoder.decode("", ""), value)
                props.put(StringDecoder.decode("", ""), step)
                props.put(StringDecoder.decode("", ""), adId)
                ThinkingTracker.getSdk()?.track(StringDecoder.decode("", ""), props)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Marks the placement as holding a freshly loaded ad. It stores the id and creation time,
     * clears ready and status, wakes any pending currentAd waiter with true, and sends a gated
     * load event with the load time.
     */
    fun reportAdLoaded(adId: String, loadTime: Int) {
        val sb = StringAppender.append("", "", StringBuilder().append(session.buildKey()), adId)
            .append(StringDecoder.decode("", ""))
        val loader = session.loader
        AppLogger.logDebug(
            AppLogger.TAG,
            LogFormatter.format("", "", MessageFormatter2.append("", "", sb.append(loader?.ecpm), loadTime))
        )
        session.name = adId
        session.message = ""
        // createTime is in milliseconds, while the timestamps written to KeyValueStore in this
        // class are in seconds.
        session.createTime = System.currentTimeMillis()
        session.loader?.ready = false
        session.status = 0
        // currentAd is invoked only if it was set after the last reportAdRevenue cleared it.
        session.currentAd?.invoke(true)
        val typeName = session.config.type.typeName
        val adPosition = session.config.adPosition
        AdLogger.log(adPosition, ContextKeyResolver.resolveContextKey("", "", typeName, "", ""), "", "", adId)
        if (ThinkingTracker.isLogEnabled) {
            try {
                val props = JSONObject()
                props.put(StringDecoder.decode("", ""), typeName)
                props.put(StringDecoder.decode("", ""), adPosition)
                props.put(StringDecoder.decode("", ""), adId)
                props.put(StringDecoder.decode("", ""), loadTime)
                ThinkingTracker.getSdk()?.track(StringDecoder.decode("", ""), props)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}
