/*
 * Gates interstitial, splash, banner and native ad requests against per-placement strategy
 * conditions, then hands any request that passes to AdPool together with a handler for that ad
 * type. Each show method follows the same order. It picks a strategy and falls back to
 * getStrategy. It rejects a known placement that has no strategy or has ad_status 0, and rejects
 * the ad type when SdkCore.isAdTypeEnabled returns true. It then runs a chain of strategy checks
 * whose limits come from condValue. Every failed check logs, reports an AdErrorCode to
 * ThinkingTracker (and to SdkCore.listener where the notify flag or method allows), and returns at
 * once. Shared maps record bound banners, their visibility and pending native loads, so showBanner
 * and showNative first release whatever the placement held before.
 */
package ad.show

import android.app.Activity
import com.google.gson.Gson
import com.evlaLin.mediation.sdk.bean.AdConfigBean
import com.evlaLin.mediation.sdk.bean.DailyData
import com.evlaLin.mediation.sdk.bean.Strategy
import com.evlaLin.mediation.sdk.enums.AdBanType
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.BannerPosition
import com.evlaLin.mediation.sdk.enums.NativePosition
import com.evlaLin.mediation.sdk.enums.SdkInitState
import ad.display.AdPlacement
import ad.display.AdTracker
import ad.display.BannerAd
import ad.display.NativeAd2
import app.strategy.AdStrategyManager
import strings.StringDecoder
import app.device.AppLogger
import app.util.DateFormats
import app.util.KeyValueStore
import app.util.ScreenUtil
import app.util.ThinkingTracker
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Process-wide singleton. Its maps and counters are plain fields shared by every caller of the
 * static methods below.
 */
object InterstitialManager {

    @JvmField
    val strategyConfigs = LinkedHashMap<String, AdTracker>()
    /**
     * Ad configs grouped by the key of their type, kept in insertion order. Filled only through
     * addConfig.
     */
    @JvmField
    val configsByType = LinkedHashMap<String, MutableList<AdConfigBean>>()

    /** Current SDK init state, used to explain why no banner is available. */
    @JvmField
    var initState: SdkInitState = SdkInitState.NONE
    /** Argument for the init-failure error message. */
    @JvmField
    var initFailureArg: String = StringDecoder.decode("", "")
    @JvmField
    var autoLoad = true

    @JvmStatic
    fun addConfig(bean: AdConfigBean) {
        // The first bean of a type creates its list. Later beans, including duplicates, are
        // appended without checking.
        val list = configsByType.getOrPut(bean.type.key) { mutableListOf() }
        list.add(bean)
    }

    /**
     * Native placements keyed by placement id. cancelLoad removes one entry and flushPendingLoads
     * empties the map after releasing each loader.
     */
    @JvmField
    val pendingLoads = LinkedHashMap<String, AdPlacement>()

    /** Marks all pending native ads as not loading, releases them and clears the cache. */
    @JvmStatic
    fun flushPendingLoads() {
        // Each pending placement's loading flag is reset before its loader is touched, so the
        // flags end false even if a later cast throws.
        for (key in pendingLoads.keys) interstitialLoading[key] = false
        val entries = pendingLoads.entries
        // Every pending loader must be a non-null NativeAd2. The cast on the next line throws for
        // anything else and stops the loop part way.
        for (e in entries) {
            (e.value.loader as NativeAd2).loadNative(e.key)
            e.value.loader?.updateErrorMessage("")
        }
        // The map is cleared only after the loop, so the entries view is never changed while it is
        // being iterated.
        pendingLoads.clear()
    }

    /**
     * The placement currently bound for each banner id. It is written when showBanner binds a
     * pooled banner and removed by hideBanner and hideAllBanners.
     */
    @JvmField
    val shownBanners = LinkedHashMap<String, AdPlacement>()
    /**
     * Set true when a banner is bound and false on every hide. Keys are kept after hiding, so a
     * false entry can mean "was shown, now hidden".
     */
    @JvmField
    val bannerVisible = LinkedHashMap<String, Boolean>()

    /**
     * Per-placement loading flag. Only false is written in this object, by cancelLoad and
     * flushPendingLoads.
     */
    @JvmField
    val interstitialLoading = LinkedHashMap<String, Boolean>()

    /**
     * Snapshot of AppLifecycleTracker.sessionCount taken at each showInterstitial. It is compared
     * with the strategy minimum and with the last stored value for the placement.
     */
    @JvmField
    var pendingPriority = 0

    /**
     * Same snapshot for showBanner, kept apart so banner and interstitial checks do not overwrite
     * each other's value.
     */
    @JvmField
    var bannerPriority = 0

    /** When set, the next splash request is skipped once. */
    @Volatile
    @JvmField
    var firstLoad = false

    /**
     * Reads [key] from the strategy's ad_cond converted to [T];
     * falls back to [default] when the key is missing or the value can't be converted.
     */
    private inline fun <reified T : Any> condValue(strategy: Strategy, key: String, default: T): T {
        // Any failure inside the try, including a cast failure at the end, is caught and printed,
        // and the default is returned. A missing key returns the default without logging.
        val cond = strategy.ad_cond
        var result: T = default
        if (cond.containsKey(key)) {
            try {
                var value: Any? = cond[key]
                // T is reified, so the branch is chosen by the requested type. For Int, a stored
                // 3.7 becomes 3, "12" becomes 12 and "abc" becomes the default. For Double, "2.5"
                // becomes 2.5.
                when (T::class) {
                    Int::class -> value = if (value is Number) value.toInt()
                        else (value as? String)?.toIntOrNull() ?: default
                    Double::class -> value = if (value is Number) value.toDouble()
                        else (value as? String)?.toDoubleOrNull() ?: default
                    String::class -> {
                        value = value.toString()
                        // The stored value is turned to its string form first, so a number 5
                        // becomes "5". A string equal to the decoded constant falls back to the
                        // default.
                        if (value == StringDecoder.decode("", "")) value = default
                    }
                    // Strict parsing accepts only the exact strings "true" and "false". "TRUE",
                    // "1" or "yes" give the default.
                    Boolean::class -> if (value !is Boolean) {
                        value = (value as? String)?.toBooleanStrictOrNull() ?: default
                    }
                    else -> if (value !is T) value = default
                }
                // A null here throws the exception, which the catch below turns into the default.
                if (value == null) {
                    throw NullPointerException(StringDecoder.decode("", ""))
                }
                // Unchecked cast. For the types not handled above, the value has already been
                // replaced by the default unless it is a T.
                result = value as T
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    // ──────────────────────────────────────────────────────────────
    //  Interstitial ad
    // ──────────────────────────────────────────────────────────────

    /**
     * Show an interstitial ad for [placementId].
     * Checks placement availability and the strategy constraints before requesting the ad.
     */
    @JvmStatic
    fun showInterstitial(placementId: String, notifyListener: Boolean) {
        // A picked strategy is preferred. getStrategy is asked only when none is picked, and may
        // still return null.
        var strategy = AdStrategyManager.pickStrategy(placementId)
        // The session count is captured before any check, so every later comparison in this call
        // uses the same value.
        pendingPriority = AppLifecycleTracker.sessionCount
        if (strategy == null) {
            AppLogger.logError(LogBuilder.begin("", "", StringBuilder(), placementId)
                .append(StringDecoder.decode("", "")).toString())
            strategy = AdStrategyManager.getStrategy(placementId)
        }
        AppLogger.logDebug(LogBuilder.begin("", "", StringBuilder(), placementId)
            .append(StringDecoder.decode("", "")).append(strategy).toString())

        // Only known placements are rejected for lacking a strategy. An unknown placement without
        // one skips every strategy check and is requested with the default threshold of 5.
        if (PlacementIds.isKnownPlacement(placementId) && (strategy == null || strategy.ad_status == 0)) {
            AppLogger.logError(LogBuilder.begin("", "", StringBuilder(), placementId)
                .append(StringDecoder.decode("", "")).toString())
            // For one specific placement id, every early return in this method also calls
            // clearReportPending.
            if (StringDecoder.decode("", "") == placementId) AppLifecycleTracker.clearReportPending()
            // This rejection goes only to the listener and only when notifyListener is true. No
            // ThinkingTracker event is sent for it.
            if (notifyListener) {
                val err = AdErrorCode.fromCode(10000004)
                SdkCore.listener?.onInterstitialShowFail(placementId, err)
            }
            return
        }

        // The attempt event is sent only for calls that do not notify the listener.
        if (!notifyListener) ThinkingTracker.trackEvent(placementId, PlacementType.INTERSTITIAL.label())

        // A true result from isAdTypeEnabled blocks interstitials. The rejection carries code
        // 10000012.
        if (SdkCore.isAdTypeEnabled(AdBanType.INSERT)) {
            val err = AdErrorCode.fromCode(10000012)
            AppLogger.logError(LogBuilder.begin("", "", StringBuilder(), placementId)
                .append(StringDecoder.decode("", "")).append(err.message).toString())
            if (notifyListener) SdkCore.listener?.onInterstitialShowFail(placementId, err)
            ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.INTERSTITIAL.label(), err.message)
            if (placementId == StringDecoder.decode("", "")) AppLifecycleTracker.clearReportPending()
            return
        }

        // Fallback threshold passed to AdPool when there is no strategy or the strategy lacks the
        // key.
        var preloadThreshold = 5

        if (strategy != null) {
            val dailyKey = CounterKeyFactory.create("", "", StringBuilder(), placementId)
            val dailyCount = KeyValueStore.getDailyCount(dailyKey)
            // The test is strictly greater than. With a limit of 3, a daily count of 3 still
            // passes and a count of 4 is rejected. The default 9999 in effect disables the limit.
            val dailyLimit = condValue(strategy, StringDecoder.decode("", ""), 9999)
            if (dailyCount > dailyLimit) {
                AppLogger.logDebug(CountAppender.append("", "",
                    LogBuilder.begin("", "", StringBuilder(), placementId), dailyCount)
                    .append(StringDecoder.decode("", "")).append(dailyLimit).toString())
                val err = AdErrorCode.fromCode(10000009)
                if (notifyListener) SdkCore.listener?.onInterstitialShowFail(placementId, err)
                ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.INTERSTITIAL.label(), err.message)
                if (placementId == StringDecoder.decode("", "")) AppLifecycleTracker.clearReportPending()
                return
            }

            // Skip if the current priority is lower than the strategy minimum
            val minPriority = condValue(strategy, StringDecoder.decode("", ""), 0)
            // Example: with a session count of 2 and a configured minimum of 3, the request is
            // rejected with 10000005.
            if (pendingPriority < minPriority) {
                AppLogger.logDebug(LogBuilder.begin("", "", StringBuilder(), placementId)
                    .append(StringDecoder.decode("", "")).append(pendingPriority)
                    .append(StringDecoder.decode("", "")).append(minPriority).toString())
                val err = AdErrorCode.fromCode(10000005)
                if (notifyListener) SdkCore.listener?.onInterstitialShowFail(placementId, err)
                ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.INTERSTITIAL.label(), err.message)
                if (placementId == StringDecoder.decode("", "")) AppLifecycleTracker.clearReportPending()
                return
            }

            // Minimum wait after launch, checked for one placement only
            val initWait = condValue(strategy, StringDecoder.decode("", ""), 0)
            // Inside this branch the placement id is already known to match, so clearReportPending
            // is called without a further check.
            if (placementId == StringDecoder.decode("", "")) {
                // Whole seconds since AppLifecycleTracker.elapsedBase. With a base 10 s ago and an
                // initWait of 30, elapsed 10 < 30 rejects the request with 10000006.
                val elapsed = (System.currentTimeMillis() - AppLifecycleTracker.elapsedBase) / 1000
                if (elapsed < initWait) {
                    AppLogger.logDebug(LogBuilder.begin("", "", StringBuilder(), placementId)
                        .append(StringDecoder.decode("", "")).append(elapsed)
                        .append(StringDecoder.decode("", "")).append(initWait).toString())
                    val err = AdErrorCode.fromCode(10000006)
                    if (notifyListener) SdkCore.listener?.onInterstitialShowFail(placementId, err)
                    ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.INTERSTITIAL.label(), err.message)
                    AppLifecycleTracker.clearReportPending()
                    return
                }
            }

            // Block only if a last priority exists and the difference is in (0..gap]
            val lastPriority = KeyValueStore.getInt(StringDecoder.decode("", "") + placementId, 0)
            // Example: a stored value of 5, a current value of 7 and a gap of 3 give diff 2 ≤ 3,
            // which blocks. A diff of 0 (same session) passes. A stored 0 (never written) also
            // passes.
            val diff = Math.abs(pendingPriority - lastPriority)
            val gap = condValue(strategy, StringDecoder.decode("", ""), 0)
            AppLogger.logDebug(CountAppender.append("", "",
                LogBuilder.begin("", "", StringBuilder(), placementId), lastPriority)
                .append(StringDecoder.decode("", "")).append(pendingPriority)
                .append(StringDecoder.decode("", "")).append(diff).toString())
            if (lastPriority != 0 && diff != 0 && diff <= gap) {
                AppLogger.logDebug(CountAppender.append("", "",
                    LogBuilder.begin("", "", StringBuilder(), placementId), diff)
                    .append(StringDecoder.decode("", "")).append(gap).toString())
                val err = AdErrorCode.fromCode(10000008)
                if (notifyListener) SdkCore.listener?.onInterstitialShowFail(placementId, err)
                ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.INTERSTITIAL.label(), err.message)
                if (placementId == StringDecoder.decode("", "")) AppLifecycleTracker.clearReportPending()
                return
            }

            // Minimum seconds between two shows of this placement
            val nowSec = System.currentTimeMillis() / 1000
            // Per-placement key for the last show time in seconds. It is read here but not written
            // in this object.
            val lastShowKey = StringDecoder.decode("", "") + placementId
            val lastShowTime = KeyValueStore.getLong(lastShowKey, 0L)
            val frequencyWindow = condValue(strategy, StringDecoder.decode("", ""), 0)
            // A window of 0 disables the check. With no stored time the difference equals nowSec
            // and passes. With a window of 60 and a last show 30 s ago, the request is rejected
            // with 10000007.
            if (frequencyWindow != 0 && (nowSec - lastShowTime) < frequencyWindow) {
                AppLogger.logDebug(LogBuilder.begin("", "", StringBuilder(), placementId)
                    .append(StringDecoder.decode("", "")).append(nowSec - lastShowTime)
                    .append(StringDecoder.decode("", "")).append(frequencyWindow).toString())
                val err = AdErrorCode.fromCode(10000007)
                if (notifyListener) SdkCore.listener?.onInterstitialShowFail(placementId, err)
                ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.INTERSTITIAL.label(), err.message)
                if (placementId == StringDecoder.decode("", "")) AppLifecycleTracker.clearReportPending()
                return
            }

            // Global time window: [enabled flag, seconds]
            val timeSlot = AdStrategyManager.timeRange
            // The pair is used only when it has exactly two elements. The first element must be 1
            // to enable it and the second is the window in seconds.
            if (timeSlot != null && timeSlot.size == 2) {
                val switchOn   = timeSlot[0] == 1
                val slotWindow = timeSlot[1]
                val checkNow   = System.currentTimeMillis() / 1000L
                // This key does not include the placement id, so every interstitial placement
                // shares one timestamp.
                val lastSlot   = KeyValueStore.getLong(StringDecoder.decode("", ""), 0L)
                if (switchOn && slotWindow != 0 && (checkNow - lastSlot) < slotWindow) {
                    AppLogger.logDebug(LogBuilder.begin("", "", StringBuilder(), placementId)
                        .append(StringDecoder.decode("", "")).append(checkNow - lastSlot)
                        .append(StringDecoder.decode("", "")).append(slotWindow).toString())
                    val err = AdErrorCode.fromCode(10000019)
                    if (notifyListener) SdkCore.listener?.onInterstitialShowFail(placementId, err)
                    ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.INTERSTITIAL.label(), err.message)
                    if (placementId == StringDecoder.decode("", "")) AppLifecycleTracker.clearReportPending()
                    return
                }
            }

            // Request counter: blocks while the next count is within the configured limit
            val freqKey = CounterKeyFactory.create("", "", StringBuilder(), placementId)
            // -1 means the counter has never been stored. The counter is written back before the
            // limit is checked, so a request that is rejected here or later still counts.
            val freqCount = KeyValueStore.getInt(freqKey, -1)
            if (freqCount == -1) {
                KeyValueStore.putInt(freqKey, 1)
                AppLogger.logDebug(LogBuilder.begin("", "", StringBuilder(), placementId)
                    .append(StringDecoder.decode("", "")).append(freqCount).toString())
            } else {
                KeyValueStore.putInt(freqKey, freqCount + 1)
                AppLogger.logDebug(LogBuilder.begin("", "", StringBuilder(), placementId)
                    .append(StringDecoder.decode("", "")).append(freqCount + 1).toString())
            }
            val maxPerHour = condValue(strategy, StringDecoder.decode("", ""), 0)
            // The first request (stored -1) always passes. With a limit of 3, the next calls see 2
            // and 3 and are rejected. The call that reaches 4 passes, as does every later one,
            // because nothing here resets the counter.
            if (freqCount != -1 && maxPerHour != 0 && (freqCount + 1) <= maxPerHour) {
                AppLogger.logDebug(CountAppender.append("", "",
                    LogBuilder.begin("", "", StringBuilder(), placementId), freqCount + 1)
                    .append(StringDecoder.decode("", "")).append(maxPerHour).toString())
                val err = AdErrorCode.fromCode(10000014)
                if (notifyListener) SdkCore.listener?.onInterstitialShowFail(placementId, err)
                ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.INTERSTITIAL.label(), err.message)
                if (placementId == StringDecoder.decode("", "")) AppLifecycleTracker.clearReportPending()
                return
            }

            // The threshold is read only after all checks have passed.
            preloadThreshold = condValue(strategy, StringDecoder.decode("", ""), 5)
        } else {
            AppLogger.logError(LogBuilder.begin("", "", StringBuilder(), placementId)
                .append(StringDecoder.decode("", "")).toString())
        }

        // This strategy is looked up by a fixed decoded id, not by placementId, and only it
        // reaches InterstitialShowHandler.
        val chosenStrategy = AdStrategyManager.getStrategy(StringDecoder.decode("", ""))
        AppLogger.logDebug(StringDecoder.decode("", "") + chosenStrategy)

        // AdPool receives the threshold and a handler that carries the placement and the notify
        // flag for the show result.
        AdPool.requestAd(PlacementType.INTERSTITIAL, preloadThreshold,
            InterstitialShowHandler(chosenStrategy, placementId, notifyListener))
    }

    // ──────────────────────────────────────────────────────────────
    //  Splash ad
    // ──────────────────────────────────────────────────────────────

    /**
     * Show a splash ad for [placementId] once the strategy limits allow it.
     */
    @JvmStatic
    fun loadInterstitial(placementId: String, notifyPartner: Boolean) {
        var strategy = AdStrategyManager.pickStrategy(placementId)

        // With no picked strategy and no partner notification, the fallback lookup and every check
        // are skipped. loadCoroutine runs instead in a new main-dispatcher scope that is not kept,
        // so nothing here can cancel it.
        if (strategy == null && !notifyPartner) {
            CoroutineScope(Dispatchers.Main).launch { loadCoroutine(placementId) }
            return
        }

        if (strategy == null) {
            AppLogger.logErrorTagged(AppLogger.TAG,
                LogFormatter.format("", "", LogBuilder.begin("", "", StringBuilder(), placementId)))
            strategy = AdStrategyManager.getStrategy(placementId)
        }

        // Unlike the other show methods, any placement without an active strategy returns here,
        // known or not, and no error is reported.
        if (strategy == null || strategy.ad_status == 0) {
            AppLogger.logDebugTagged(AppLogger.TAG,
                LogFormatter.format("", "", LogBuilder.begin("", "", StringBuilder(), placementId)))
            return
        }

        // The splash path never calls SdkCore.listener. Every rejection below is reported only to
        // ThinkingTracker, under the SPLASH type name.
        if (!notifyPartner) ThinkingTracker.trackEvent(placementId, PlacementType.SPLASH.typeName)

        // A true result bans splash. The rejection is logged and tracked with 10000012.
        if (SdkCore.isAdTypeEnabled(AdBanType.SPLASH)) {
            val err = AdErrorCode.fromCode(10000012)
            AppLogger.logErrorTagged(AppLogger.TAG, LogBuilder.begin("", "", StringBuilder(), placementId)
                .append(StringDecoder.decode("", "")).append(err.message).toString())
            ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.SPLASH.typeName, err.message)
            return
        }

        val dailyKey = CounterKeyFactory.create("", "", StringBuilder(), placementId)
        val dailyCount = KeyValueStore.getDailyCount(dailyKey)
        val dailyLimit = condValue(strategy, StringDecoder.decode("", ""), 9999)
        // Strictly greater than, as in the interstitial check. A count equal to the limit passes.
        if (dailyCount > dailyLimit) {
            AppLogger.logDebugTagged(AppLogger.TAG, AdFailMessage.format("", "",
                CountAppender.append("", "", LogBuilder.begin("", "", StringBuilder(), placementId), dailyCount),
                dailyLimit))
            val err = AdErrorCode.fromCode(10000009)
            ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.SPLASH.typeName, err.message)
            return
        }

        val sceneKey = CounterKeyFactory.create("", "", StringBuilder(), placementId)
        // The new count is computed from the stored daily count before the date check below. It is
        // saved for this placement even if a later check rejects the request.
        val sceneCount = KeyValueStore.getDailyCount(sceneKey) + 1
        // Store today's count, starting a new record when the stored date is not today
        val today = DateFormats.formatNow()
        val sceneTimeKey = KeyValueStore.dailyKey
        // The JSON is parsed only when non-empty. Malformed JSON makes Gson throw, and nothing
        // here catches it.
        val dailyJson = KeyValueStore.getString(sceneTimeKey, "")
        var dailyData: DailyData? = null
        if (dailyJson.isNotEmpty()) dailyData = Gson().fromJson(dailyJson, DailyData::class.java)
        // A missing record or one dated before today is replaced by a fresh, empty record for
        // today, which is saved at once.
        if (dailyData == null || today != dailyData.date) {
            dailyData = DailyData(today, LinkedHashMap())
            KeyValueStore.putString(sceneTimeKey, Gson().toJson(dailyData))
        }
        // The record is written again so that it holds this placement's new count.
        dailyData.timesMap[sceneKey] = sceneCount
        KeyValueStore.putString(sceneTimeKey, Gson().toJson(dailyData))
        AppLogger.logDebugTagged(AppLogger.TAG, AdFailMessage.format("", "",
            LogBuilder.begin("", "", StringBuilder(), placementId), sceneCount))

        // The flag is cleared before returning, so only the next splash request after it is set is
        // skipped. That request has already raised the daily count.
        if (firstLoad) {
            firstLoad = false
            AppLogger.logErrorTagged(AppLogger.TAG, StringDecoder.decode("", ""))
            val err = AdErrorCode.fromCode(10000002)
            ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.SPLASH.typeName, err.message)
            return
        }

        // Minimum number of days since the stored start time
        val untilcancelDays = condValue(strategy, StringDecoder.decode("", ""), 0)
        // With no stored start time the default is now, which gives 0 days. Any positive day
        // requirement then rejects the first runs.
        val sceneLastTime = KeyValueStore.getLong(StringDecoder.decode("", ""), System.currentTimeMillis() / 1000L)
        val nowSec = System.currentTimeMillis() / 1000L
        val lastDayTs = DateFormats.truncateToSecond(sceneLastTime)
        // Whole days between the two truncated timestamps. A start stored 3 days ago with a
        // requirement of 5 gives 3 < 5 and rejects with 10000015.
        var freqDays = ((DateFormats.truncateToSecond(nowSec) - lastDayTs) / 86400).toInt()
        // A start time in the future (for example, after the clock is set back) would give
        // negative days. It is clamped to 0.
        if (freqDays < 0) freqDays = 0
        if (freqDays < untilcancelDays) {
            AppLogger.logDebugTagged(AppLogger.TAG, AdFailMessage.format("", "",
                CountAppender.append("", "", LogBuilder.begin("", "", StringBuilder(), placementId), freqDays),
                untilcancelDays))
            val err = AdErrorCode.fromCode(10000015)
            ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.SPLASH.typeName, err.message)
            return
        }

        val adCap = condValue(strategy, StringDecoder.decode("", ""), 0)
        // This is a minimum, not a maximum. With a cap of 3, the first and second attempts of the
        // day are rejected and the third passes.
        if (sceneCount < adCap) {
            AppLogger.logDebugTagged(AppLogger.TAG, AdFailMessage.format("", "",
                CountAppender.append("", "", LogBuilder.begin("", "", StringBuilder(), placementId), sceneCount),
                adCap))
            val err = AdErrorCode.fromCode(10000011)
            ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.SPLASH.typeName, err.message)
            return
        }

        // Request counter: blocks while the next count is within the configured limit
        val freqKey = CounterKeyFactory.create("", "", StringBuilder(), placementId)
        // Same counter rule as the interstitial path: the first request passes and later ones are
        // rejected until the count exceeds the limit.
        val freqCount = KeyValueStore.getInt(freqKey, -1)
        if (freqCount == -1) {
            KeyValueStore.putInt(freqKey, 1)
            AppLogger.logDebugTagged(AppLogger.TAG, AdFailMessage.format("", "",
                LogBuilder.begin("", "", StringBuilder(), placementId), freqCount))
        } else {
            KeyValueStore.putInt(freqKey, freqCount + 1)
            AppLogger.logDebugTagged(AppLogger.TAG, AdFailMessage.format("", "",
                LogBuilder.begin("", "", StringBuilder(), placementId), freqCount + 1))
        }
        val maxPerHour = condValue(strategy, StringDecoder.decode("", ""), 0)
        if (freqCount != -1 && maxPerHour != 0 && (freqCount + 1) <= maxPerHour) {
            AppLogger.logDebugTagged(AppLogger.TAG, AdFailMessage.format("", "",
                CountAppender.append("", "", LogBuilder.begin("", "", StringBuilder(), placementId), freqCount + 1),
                maxPerHour))
            val err = AdErrorCode.fromCode(10000014)
            ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.SPLASH.typeName, err.message)
            return
        }

        AppLogger.logDebugTagged(AppLogger.TAG, AdFailMessage.format("", "",
            CountAppender.append("", "", LogBuilder.begin("", "", StringBuilder(), placementId), sceneCount),
            dailyCount))
        // The threshold comes from the strategy and defaults to 5.
        val preloadThreshold = condValue(strategy, StringDecoder.decode("", ""), 5)
        // The final flag is true here and for native ads. The interstitial path calls requestAd
        // instead.
        AdPool.requestAdInternal(PlacementType.SPLASH, preloadThreshold, ShowFailLogger(placementId), true)
    }

    // ──────────────────────────────────────────────────────────────
    //  Ad request wiring
    // ──────────────────────────────────────────────────────────────

    /**
     * Bind [placement] to the given [placementId] using a [BannerLoadCallback].
     */
    @JvmStatic
    fun requestAd(placement: AdPlacement, placementId: String, loadOnly: Boolean) {
        // The callback bound is a StrategyAdListener built from loadOnly.
        placement.bindCallback(placementId, StrategyAdListener(loadOnly))
    }

    // ──────────────────────────────────────────────────────────────
    //  Banner ad
    // ──────────────────────────────────────────────────────────────

    /**
     * Show (or refresh) a banner ad.
     * Hides the current banner first, then re-evaluates the strategy.
     */
    @JvmStatic
    fun showBanner(placementId: String, position: BannerPosition) {
        // The previous banner is released before any check. A rejected show therefore still leaves
        // the placement hidden.
        hideBanner(placementId)

        bannerPriority = AppLifecycleTracker.sessionCount

        // The position from the caller is used only when there is no strategy. With a strategy,
        // the strategy's position replaces it.
        val defaultPosCode = when (position) {
            BannerPosition.Bottom -> StringDecoder.decode("", "")
            BannerPosition.Top    -> StringDecoder.decode("", "")
            else                  -> StringDecoder.decode("", "")
        }
        var posCode = defaultPosCode

        var strategy = AdStrategyManager.pickStrategy(placementId)
        if (strategy == null) {
            AppLogger.logError(LogBuilder.begin("", "", StringBuilder(), placementId)
                .append(StringDecoder.decode("", "")).toString())
            strategy = AdStrategyManager.getStrategy(placementId)
        }
        AppLogger.logDebug(LogBuilder.begin("", "", StringBuilder(), placementId)
            .append(StringDecoder.decode("", "")).append(strategy).toString())

        // Banner rejections always go to the listener. There is no notify flag.
        if (PlacementIds.isKnownPlacement(placementId) && (strategy == null || strategy.ad_status == 0)) {
            AppLogger.logError(LogBuilder.begin("", "", StringBuilder(), placementId)
                .append(StringDecoder.decode("", "")).toString())
            val err = AdErrorCode.fromCode(10000004)
            SdkCore.listener?.onBannerShowFail(placementId, err)
            return
        }

        if (SdkCore.isAdTypeEnabled(AdBanType.BANNER)) {
            val err = AdErrorCode.fromCode(10000012)
            AppLogger.logError(LogBuilder.begin("", "", StringBuilder(), placementId)
                .append(StringDecoder.decode("", "")).append(err.message).toString())
            SdkCore.listener?.onBannerShowFail(placementId, err)
            ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.BANNER.label(), err.message)
            return
        }

        if (strategy != null) {
            // 1. Whether the banner may be shown on the checked screen ratio
            val showOnWide = condValue(strategy, StringDecoder.decode("", ""), true)
            // The check rejects only when the strategy turns the banner off for this screen and
            // checkScreenRatio returns true for the current activity, which may be null.
            if (!showOnWide && ScreenUtil.checkScreenRatio(SdkCore.currentActivityRef.get() as Activity?)) {
                AppLogger.logError(LogBuilder.begin("", "", StringBuilder(), placementId)
                    .append(StringDecoder.decode("", "")).toString())
                val err = AdErrorCode.fromCode(10000013)
                SdkCore.listener?.onBannerShowFail(placementId, err)
                ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.BANNER.label(), err.message)
                return
            }

            // 2. Skip if the current priority is lower than the strategy minimum
            val minPriority = condValue(strategy, StringDecoder.decode("", ""), 0)
            // Example: with a session count of 1 and a minimum of 2, the request is rejected with
            // 10000005.
            if (bannerPriority < minPriority) {
                AppLogger.logError(LogBuilder.begin("", "", StringBuilder(), placementId)
                    .append(StringDecoder.decode("", "")).append(bannerPriority)
                    .append(StringDecoder.decode("", "")).append(minPriority).toString())
                val err = AdErrorCode.fromCode(10000005)
                SdkCore.listener?.onBannerShowFail(placementId, err)
                ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.BANNER.label(), err.message)
                return
            }

            // Block only if a last priority exists and the difference is in (0..limit]
            val bannerLastPriority = KeyValueStore.getInt(StringDecoder.decode("", "") + placementId, 0)
            val bannerGapDiff = Math.abs(bannerPriority - bannerLastPriority)
            val allowGapLimit = condValue(strategy, StringDecoder.decode("", ""), 0)
            // Same rule as for interstitials: a stored value must exist and the difference must
            // fall in (0, limit] to block.
            if (bannerLastPriority != 0 && bannerGapDiff != 0 && bannerGapDiff <= allowGapLimit) {
                AppLogger.logError(CountAppender.append("", "",
                    LogBuilder.begin("", "", StringBuilder(), placementId), bannerGapDiff)
                    .append(StringDecoder.decode("", "")).append(allowGapLimit).toString())
                val err = AdErrorCode.fromCode(10000008)
                SdkCore.listener?.onBannerShowFail(placementId, err)
                ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.BANNER.label(), err.message)
                return
            }

            // 3. Daily limit
            val dailyKey = CounterKeyFactory.create("", "", StringBuilder(), placementId)
            val dailyCount = KeyValueStore.getDailyCount(dailyKey)
            val dailyShowCap = condValue(strategy, StringDecoder.decode("", ""), 9999)
            // A count equal to the cap still passes. The default 9999 in effect disables the cap.
            if (dailyCount > dailyShowCap) {
                AppLogger.logError(CountAppender.append("", "",
                    LogBuilder.begin("", "", StringBuilder(), placementId), dailyCount)
                    .append(StringDecoder.decode("", "")).append(dailyShowCap).toString())
                val err = AdErrorCode.fromCode(10000009)
                SdkCore.listener?.onBannerShowFail(placementId, err)
                ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.BANNER.label(), err.message)
                return
            }

            // 4. Position from the strategy
            val sessionShowCap = condValue(strategy, StringDecoder.decode("", ""), 5)
            // The strategy's position code replaces the caller's, with a decoded default.
            posCode = condValue(strategy, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        } else {
            // Without a strategy, the screen check is driven by SdkCore.bannerVisibilityMap
            // instead of the strategy flag.
            if (SdkCore.bannerVisibilityMap.getOrDefault(placementId, false) &&
                ScreenUtil.checkScreenRatio(SdkCore.currentActivityRef.get() as Activity?)) {
                AppLogger.logError(LogBuilder.begin("", "", StringBuilder(), placementId)
                    .append(StringDecoder.decode("", "")).toString())
                val err = AdErrorCode.fromCode(10000013)
                SdkCore.listener?.onBannerShowFail(placementId, err)
                ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.BANNER.label(), err.message)
                return
            }
            AppLogger.logError(LogBuilder.begin("", "", StringBuilder(), placementId)
                .append(StringDecoder.decode("", "")).toString())
        }

        // Any code that matches neither decoded value gives Center.
        val resolvedPosition = when (posCode) {
            StringDecoder.decode("", "") -> BannerPosition.Bottom
            StringDecoder.decode("", "") -> BannerPosition.Top
            else -> BannerPosition.Center
        }

        // A null or empty pool means no banner is ready, and the error below is chosen from the
        // init state.
        val bannerPool = AdPool.getAvailableAds(PlacementType.BANNER)
        if (bannerPool != null && bannerPool.isNotEmpty()) {
            // A banner is bound only when the pool holds exactly one. With two or more, nothing is
            // bound and no failure is reported.
            if (bannerPool.size == 1) {
                val bannerHandler = bannerPool[0]
                // The pooled loader must be a BannerAd, or the cast throws before any state is
                // recorded.
                val bannerLoader = bannerHandler.loader as BannerAd
                bannerLoader.setPosition(resolvedPosition)
                shownBanners[placementId] = bannerHandler
                bannerVisible[placementId] = true
                // Both maps are updated before the callback is bound, so the listener already sees
                // the banner as shown.
                bannerHandler.bindCallback(placementId, BannerListenerAdapter())
            }
        } else {
            // NONE gives 10000017. SUCCESS gives 10000003, meaning nothing is loaded. FAIL gives
            // 10000018, whose message template is filled with initFailureArg through
            // String.format.
            val err = when (initState) {
                SdkInitState.NONE -> AdErrorCode.fromCode(10000017)
                SdkInitState.FAIL -> {
                    val msg = String.format(AdErrorCode.fromCode(10000018).message, initFailureArg)
                    AdErrorCode(10000018, msg)
                }
                SdkInitState.SUCCESS -> AdErrorCode.fromCode(10000003)
            }
            SdkCore.listener?.onBannerShowFail(placementId, err)
            ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.BANNER.label(), err.message)
        }
    }

    /**
     * Hide the banner ad for [placementId] and release its resources.
     */
    @JvmStatic
    fun hideBanner(placementId: String) {
        // Visibility is set false even when no banner was bound for this id.
        bannerVisible[placementId] = false
        val placement = shownBanners[placementId]
        // A bound banner has loadBanner called with its id and its error message cleared, then is
        // unbound. Its loader must be a BannerAd.
        if (placement != null) {
            (placement.loader as BannerAd).loadBanner(placementId)
            (placement.loader as BannerAd).updateErrorMessage("")
            shownBanners.remove(placementId)
        }
    }

    /**
     * Hide all currently visible banners.
     */
    @JvmStatic
    fun hideAllBanners() {
        val visibleIds = bannerVisible.entries
        // Only values are changed while iterating, so the keys stay in the map with false.
        for (e in visibleIds) bannerVisible[e.key] = false

        val handlers = shownBanners.entries
        // Each bound loader must be a BannerAd. The map is cleared only after the loop.
        for (e in handlers) {
            (e.value.loader as BannerAd).loadBanner(e.key)
            (e.value.loader as BannerAd).updateErrorMessage("")
        }
        shownBanners.clear()
    }

    // ──────────────────────────────────────────────────────────────
    //  Native ad
    // ──────────────────────────────────────────────────────────────

    /**
     * Show a native ad for [placementId].
     */
    @JvmStatic
    fun showNative(
        placementId: String,
        notifyPartner: Boolean = true,
        slot: NativePosition = NativePosition.Bottom,
        maxWidth: Int = 0,
        maxHeight: Int = 0,
        fixedSize: String = ""
    ) {
        // Any pending native load for this placement is released first, including when a check
        // below rejects the request.
        cancelLoad(placementId)

        // Shared with the show task, which reads the values resolved below
        val resolvedSlot = Ref.ObjectRef<NativePosition>()
        // These holders start from the arguments and may be overwritten by the strategy for
        // specific placements before the handler reads them.
        resolvedSlot.element = slot
        val resolvedMaxWidth = Ref.IntRef()
        resolvedMaxWidth.element = maxWidth
        val resolvedMaxHeight = Ref.IntRef()
        resolvedMaxHeight.element = maxHeight

        var strategy = AdStrategyManager.pickStrategy(placementId)
        if (strategy == null) {
            AppLogger.logErrorTagged(AppLogger.TAG,
                LogFormatter.format("", "", LogBuilder.begin("", "", StringBuilder(), placementId)))
            strategy = AdStrategyManager.getStrategy(placementId)
        }

        // As for interstitials, only known placements are rejected for lacking an active strategy.
        if (PlacementIds.isKnownPlacement(placementId) && (strategy == null || strategy.ad_status == 0)) {
            AppLogger.logErrorTagged(AppLogger.TAG,
                LogFormatter.format("", "", LogBuilder.begin("", "", StringBuilder(), placementId)))
            if (notifyPartner) {
                val err = AdErrorCode.fromCode(10000004)
                SdkCore.listener?.onNativeShowFail(placementId, err)
            }
            return
        }

        if (!notifyPartner) ThinkingTracker.trackEvent(placementId, PlacementType.NATIVE.typeName)

        // One specific placement id is exempt from the native ban.
        if (SdkCore.isAdTypeEnabled(AdBanType.NATIVE) && placementId != StringDecoder.decode("", "")) {
            val err = AdErrorCode.fromCode(10000012)
            AppLogger.logErrorTagged(AppLogger.TAG, LogBuilder.begin("", "", StringBuilder(), placementId)
                .append(StringDecoder.decode("", "")).append(err.message).toString())
            if (notifyPartner) SdkCore.listener?.onNativeShowFail(placementId, err)
            ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.NATIVE.typeName, err.message)
            return
        }

        if (strategy != null) {
            val dailyKey = CounterKeyFactory.create("", "", StringBuilder(), placementId)
            val dailyCount = KeyValueStore.getDailyCount(dailyKey)
            val dailyLimit = condValue(strategy, StringDecoder.decode("", ""), 9999)
            // A count equal to the limit passes. For one specific placement id, the rejection goes
            // to onInterstitialShowFail instead of onNativeShowFail.
            if (dailyCount > dailyLimit) {
                AppLogger.logDebugTagged(AppLogger.TAG, AdFailMessage.format("", "",
                    CountAppender.append("", "", LogBuilder.begin("", "", StringBuilder(), placementId), dailyCount),
                    dailyLimit))
                val err = AdErrorCode.fromCode(10000009)
                if (notifyPartner) {
                    if (StringDecoder.decode("", "") == placementId) SdkCore.listener?.onInterstitialShowFail(placementId, err)
                    else SdkCore.listener?.onNativeShowFail(placementId, err)
                }
                ThinkingTracker.trackCodedEvent(placementId, err.code, PlacementType.NATIVE.typeName, err.message)
                return
            }
            // For this placement, position, width and height all come from the strategy. A
            // position equal to the decoded value gives Bottom and any other gives TOP. Width and
            // height default to 0.
            if (placementId == StringDecoder.decode("", "")) {
                // Position and offsets come from the strategy for this placement
                val posVal = condValue(strategy, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                resolvedSlot.element = if (posVal == StringDecoder.decode("", "")) NativePosition.Bottom
                    else NativePosition.TOP
                resolvedMaxWidth.element  = condValue(strategy, StringDecoder.decode("", ""), 0)
                resolvedMaxHeight.element = condValue(strategy, StringDecoder.decode("", ""), 0)
            } else if (placementId == StringDecoder.decode("", "")) {
                // This second placement is always centred, whatever slot the caller passed.
                resolvedSlot.element = NativePosition.Center
            }
        } else {
            AppLogger.logErrorTagged(AppLogger.TAG,
                LogFormatter.format("", "", LogBuilder.begin("", "", StringBuilder(), placementId)))
        }

        // Native requests pass a threshold of 0 instead of a strategy value. The handler receives
        // the Ref holders, so it reads the resolved slot and size.
        AdPool.requestAdInternal(PlacementType.NATIVE, 0,
            NativeShowHandler(placementId, resolvedSlot, resolvedMaxWidth, resolvedMaxHeight, notifyPartner, fixedSize),
            true)
    }

    // ──────────────────────────────────────────────────────────────
    //  Native preload
    // ──────────────────────────────────────────────────────────────

    /**
     * Cancel any in-flight load for [placementId] and remove it from the pending cache.
     */
    @JvmStatic
    fun cancelLoad(placementId: String) {
        // The loading flag is cleared even when nothing is pending for the id.
        interstitialLoading[placementId] = false

        val adHandler = pendingLoads[placementId]
        // A pending loader must be a non-null NativeAd2. It has loadNative called with the id,
        // ready2 set false and its error cleared before the entry is removed.
        if (adHandler != null) {
            (adHandler.loader as NativeAd2).loadNative(placementId)
            (adHandler.loader as NativeAd2).ready2 = false
            adHandler.loader?.updateErrorMessage("")
            pendingLoads.remove(placementId)
        }
    }
}
