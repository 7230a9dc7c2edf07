/*
 * Gates ad display requests for interstitial, banner, native and splash positions and hands the
 * requests that pass to the loaders. Each show method resolves the position's Strategy from
 * AdStrategyManager, falling back to fetchStrategy. It then rejects the request if the slot is
 * switched off or the ad type is banned, and applies the caps read from the strategy's ad_cond map
 * through getSettingValue. Each rejection goes to the SDK listener and usually to AdReporter with
 * an AdErrorCode. Requests that pass go to loadAd or loadAdWithRetry with a handler object. Shared
 * state includes the per-position slot maps, session counts captured at check time, init state and
 * a one-shot splash skip flag, while daily and cumulative counters live in PrefStore.
 */
package ad.callbacks

import ad.core.AdSlot
import ad.core.BannerAd
import ad.core.NativeAd2
import app.ads.AdStrategyManager
import app.ads.LoginManager
import ad.callbacks.ActivityUtils
import ad.callbacks.AdReporter
import ad.callbacks.DateUtils
import app.device.Logger2
import ad.callbacks.PrefStore
import app.strings.StringDecoder
import com.google.gson.Gson
import com.evlaLin.mediation.sdk.bean.AdConfigBean
import com.evlaLin.mediation.sdk.bean.DailyData
import com.evlaLin.mediation.sdk.bean.Strategy
import com.evlaLin.mediation.sdk.enums.AdBanType
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.BannerPosition
import com.evlaLin.mediation.sdk.enums.NativePosition
import com.evlaLin.mediation.sdk.enums.SdkInitState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Apart from firstLaunchPending, no field here is volatile or guarded by a lock, so calls arriving
 * from different threads are not coordinated by this object.
 */
object AdGlobals {

    /**
     * Read by showBanner when no banner slot is available, to choose between the not-initialised,
     * init-failed and no-fill error codes.
     */
    internal var initState = SdkInitState.NONE  // SDK初始化状态 NONE=未初始化 FAIL=初始化失败 SUCCESS=初始化成功
    /**
     * Formatted into the message of error 10000018 when initState is FAIL.
     */
    internal var initErrorDetail = StringDecoder.decode("", "")  // SDK初始化失败详情

    /**
     * showSplash clears this and returns error 10000002 only after it has already added one to the
     * day's splash count, so a skipped launch still counts toward the daily total.
     */
    @Volatile
    internal var firstLaunchPending = false  // 置位时下一次开屏直接跳过

    internal var isEnabled = true

    /**
     * Overwritten with AppForegroundObserver.sessionCount at the start of every showInterstitial
     * call, so all of that call's session checks compare against one snapshot.
     */
    internal var interstitialCount = 0  // 插屏检查时的会话数
    /**
     * Set the same way by showBanner and used for its minimum-session and session-gap checks.
     */
    internal var bannerCount = 0   // banner检查时的会话数

    /**
     * Entries are released and removed by closeInterstitial for one position, or all at once by
     * resetInterstitialSlots.
     */
    private val interstitialSlots = LinkedHashMap<String, AdSlot>()  // 正在展示的广告，key=广告位id value=AdSlot
    private val bannerSlots = LinkedHashMap<String, AdSlot>()  // 正在展示的Banner广告，key=广告位id value=AdSlot

    /**
     * Set to false for a position whenever its interstitial slot is closed or reset; never
     * cleared, so positions seen once stay as keys.
     */
    private val interstitialLoaded = LinkedHashMap<String, Boolean>()  // 各广告位展示状态
    private val bannerLoaded = LinkedHashMap<String, Boolean>()  // 各广告位Banner展示状态

    /**
     * Insertion order of types and of configs within a type is kept because both the map and the
     * lists preserve it.
     */
    private val adConfigsByType = LinkedHashMap<String, MutableList<AdConfigBean>>()  // 广告配置缓存 key=广告类型，value=广告配置列表

    internal val nativeSlots = LinkedHashMap<Any, Any>()

    /**
     * Creates the list the first time a type key appears, then appends. The same bean added twice
     * is stored twice, since nothing is deduplicated.
     */
    fun addAdConfig(adBean: AdConfigBean) {
        if(!adConfigsByType.containsKey(adBean.type.key)) {
            adConfigsByType[adBean.type.key] = mutableListOf()
        }
        adConfigsByType[adBean.type.key]?.add(adBean)
    }

    /**
     * Marks every tracked position as not loaded before releasing the slots, then empties the map.
     * Each slot's ad is cast to NativeAd2, so a slot holding any other ad type would throw
     * ClassCastException here.
     */
    fun resetInterstitialSlots() {
        interstitialSlots.keys.forEach { interstitialLoaded[it] = false }
        for ((s, slot) in interstitialSlots) {
            (slot.ad as NativeAd2).loadAd(s)
            slot.ad?.setAdUnit("")
        }
        interstitialSlots.clear()
    }

    // 从策略的 ad_cond 中按类型读取配置值，缺失或无法转换时返回默认值
    private inline fun <reified T : Any> Strategy.getSettingValue(key: String, default: T): T {
        // Starts from the default, so a missing key, an unconvertible value or an exception all
        // return the default unchanged.
        var result = default
        if (ad_cond.containsKey(key)) {
            try {
                val raw = ad_cond[key]
                // Dispatches on the reified type. Int and Double accept either a Number or a
                // numeric string. For example, raw "30" gives 30, raw 2.7 read as Int is truncated
                // to 2, and raw "abc" gives the default.
                val value: Any? = when (T::class) {
                    Int::class -> if (raw is Number) raw.toInt() else (raw as? String)?.toIntOrNull() ?: default
                    Double::class -> if (raw is Number) raw.toDouble() else (raw as? String)?.toDoubleOrNull() ?: default
                    // A key that is present with a null value becomes the text "null" here,
                    // because Kotlin's toString on a nullable receiver returns that text.
                    String::class -> raw.toString().let { if (it == StringDecoder.decode("", "")) default else it }
                    // toBooleanStrictOrNull accepts only the exact lowercase strings "true" and
                    // "false"; anything else, such as "1" or "TRUE", yields the default.
                    Boolean::class -> if (raw is Boolean) raw else (raw as? String)?.toBooleanStrictOrNull() ?: default
                    else -> if (raw is T) raw else default
                }
                // Every branch produces either a converted value or the default, so this cast only
                // fails if a conversion produced a different type, which the catch below absorbs.
                result = value as T
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    /////////////////////////////////////////////// 插屏广告 ///////////////////////////////////////////////
    fun showInterstitial(adPos: String) {
        val s = adPos
        // The first lookup uses the cached strategy. Only when it is absent is fetchStrategy
        // tried, and that may still return null.
        var adPosStrategy = AdStrategyManager.getStrategy(s)
        // Captured before any check, so a rejection still leaves interstitialCount updated to the
        // current session.
        interstitialCount = AppForegroundObserver.sessionCount
        if (adPosStrategy == null) {
            Logger2.logError(TextPrefix.start("", "", StringBuilder(), s).append(StringDecoder.decode("", "")).toString())
            adPosStrategy = AdStrategyManager.fetchStrategy(s)
        }

        Logger2.logDebug(TextPrefix.start("", "", StringBuilder(), s).append(StringDecoder.decode("", "")).append(adPosStrategy).toString())
        // 广告位无策略或 ad_status=0, 不展示
        if(ConfigDefaults.DEFAULT.isKnownSlot(s) && (adPosStrategy == null || adPosStrategy.ad_status == 0)) {
            Logger2.logError(TextPrefix.start("", "", StringBuilder(), s).append(StringDecoder.decode("", "")).toString())
            // The pending flag in AppForegroundObserver is cleared only when the position equals
            // one fixed name, so rejections for that position do not leave the flag set.
            if(StringDecoder.decode("", "") == adPos) AppForegroundObserver.clearPendingFlag()
            val adEr = AdErrorCode.fromCode(10000004)
            SdkCore.getListener()?.onInterstitialShowFail(s, adEr)
            return
        }
        // 有策略 且 ad_status=0, 不展示
        if(adPosStrategy != null && adPosStrategy.ad_status == 0) {
            Logger2.logError(TextPrefix.start("", "", StringBuilder(), s).append(StringDecoder.decode("", "")).toString())
            val adEr = AdErrorCode.fromCode(10000004)
            SdkCore.getListener()?.onInterstitialShowFail(s, adEr)
            return
        }

        // 该广告类型被禁用, 不展示
        if(SdkCore.isAdBanned(AdBanType.INSERT)) {
            val adEr = AdErrorCode.fromCode(10000012)
            Logger2.logError(TextPrefix.start("", "", StringBuilder(), s).append(StringDecoder.decode("", "")).append(adEr.message).toString())
            SdkCore.getListener()?.onInterstitialShowFail(s, adEr)
            val adPlacementType = AdPlacement.INTERSTITIAL
            AdReporter.trackEventWithCode(s, adEr.code, adPlacementType.trackingKey(), adEr.message)
            if(StringDecoder.decode("", "") == adPos) AppForegroundObserver.clearPendingFlag()
            return
        }

        // Used as the retry/fail argument to loadAd when there is no strategy; overwritten from
        // the strategy at the end of the checks.
        var failId = 5
        if(adPosStrategy != null) {
            // 日展示次数
            val key = TextKey.build("", "", StringBuilder(), s)
            val i = PrefStore.getDailyCount(key)
            val ii = adPosStrategy.getSettingValue(StringDecoder.decode("", ""), 9999)
            // The comparison is strictly greater than. With a cap of 3, a stored count of 3 still
            // passes and 4 is rejected. A missing setting gives a cap of 9999.
            if(i > ii) {
                Logger2.logDebug(TextCount.append("", "", TextPrefix.start("", "", StringBuilder(), s), i)
                    .append(StringDecoder.decode("", "")).append(ii).toString())
                val adEr  = AdErrorCode.fromCode(10000009)
                SdkCore.getListener()?.onInterstitialShowFail(s, adEr)
                val adPlacementType = AdPlacement.INTERSTITIAL
                AdReporter.trackEventWithCode(s, adEr.code, adPlacementType.trackingKey(), adEr.message)
                if(StringDecoder.decode("", "") == s) AppForegroundObserver.clearPendingFlag()
                return
            }
            // 最少会话数
            val sessionLimit = adPosStrategy.getSettingValue(StringDecoder.decode("", ""), 0)
            // For example, in session 2 with a minimum of 3 the request fails with 10000005. A
            // missing setting yields 0, which never rejects.
            if(interstitialCount < sessionLimit) {
                Logger2.logDebug(TextPrefix.start("", "", StringBuilder(), s).append(StringDecoder.decode("", ""))
                    .append(interstitialCount).append(StringDecoder.decode("", "")).append(sessionLimit).toString())
                val adEr = AdErrorCode.fromCode(10000005)
                SdkCore.getListener()?.onInterstitialShowFail(s, adEr)
                val adPlacementType = AdPlacement.INTERSTITIAL
                AdReporter.trackEventWithCode(s, adEr.code, adPlacementType.trackingKey(), adEr.message)
                if(StringDecoder.decode("", "") == s) AppForegroundObserver.clearPendingFlag()
                return
            }
            // 距会话开始的间隔
            val intervalAfterLaunch = adPosStrategy.getSettingValue(StringDecoder.decode("", ""), 0)
            // The time-since-session-start check runs only for one fixed position. sinceStart is
            // in whole seconds; for example, a session that started 20 s ago against a limit of 30
            // is rejected.
            if(s == StringDecoder.decode("", "")) {
                val sinceStart = (System.currentTimeMillis() - AppForegroundObserver.getSessionStart()) / 1000
                if (sinceStart < intervalAfterLaunch) {
                    Logger2.logDebug(TextPrefix.start("", "", StringBuilder(), s).append(StringDecoder.decode("", ""))
                        .append(sinceStart).append(StringDecoder.decode("", "")).append(intervalAfterLaunch).toString())
                    val adEr = AdErrorCode.fromCode(10000006)
                    SdkCore.getListener()?.onInterstitialShowFail(s, adEr)
                    val adPlacementType = AdPlacement.INTERSTITIAL
                    AdReporter.trackEventWithCode(s, adEr.code, adPlacementType.trackingKey(), adEr.message)
                    // Here the pending flag is cleared unconditionally, because this branch is
                    // only reached for that same fixed position.
                    AppForegroundObserver.clearPendingFlag(); return
                }
            }
            // 会话间隔
            val lastK = PrefStore.getInt(StringDecoder.decode("", "") + s, 0)
            // lastK is the session in which this position last recorded a show. abs keeps the gap
            // positive even if the stored session is ahead of the current one.
            val gap = kotlin.math.abs(interstitialCount - lastK)
            val gapLimit = adPosStrategy.getSettingValue(StringDecoder.decode("", ""), 0)
            Logger2.logDebug(TextCount.append("", "", TextPrefix.start("", "", StringBuilder(), s), lastK)
                .append(StringDecoder.decode("", "")).append(interstitialCount)
                .append(StringDecoder.decode("", "")).append(gap).toString())
            // lastK 0 means nothing was recorded, and a gap of 0 means the same session; both
            // pass. For example, lastK 5, current 7 and a limit of 3 give a gap of 2, which is
            // rejected with 10000008.
            if(lastK != 0 && gap != 0 && gap <= gapLimit) {
                Logger2.logDebug(TextCount.append("", "", TextPrefix.start("", "", StringBuilder(), s), gap)
                    .append(StringDecoder.decode("", "")).append(gapLimit).toString())
                val adEr = AdErrorCode.fromCode(10000008)
                SdkCore.getListener()?.onInterstitialShowFail(s, adEr)
                val adPlacementType = AdPlacement.INTERSTITIAL
                AdReporter.trackEventWithCode(s, adEr.code, adPlacementType.trackingKey(), adEr.message)
                if(StringDecoder.decode("", "") == s) AppForegroundObserver.clearPendingFlag(); return
            }
            // 时间间隔 (秒)
            val timeLast = System.currentTimeMillis() / 1000
            // Stored time defaults to 0, so before any record the gap equals the current epoch
            // seconds and always exceeds the limit.
            val timeLastStore = PrefStore.getLong(StringDecoder.decode("", "") + s, 0L)
            val timeLimit = adPosStrategy.getSettingValue(StringDecoder.decode("", ""), 0)
            // A limit of 0 switches the per-position time interval off entirely.
            if(timeLimit != 0) {
                val gapTime = timeLast - timeLastStore
                if(gapTime < timeLimit) {
                    Logger2.logDebug(TextPrefix.start("", "", StringBuilder(), s).append(StringDecoder.decode("", ""))
                        .append(gapTime).append(StringDecoder.decode("", "")).append(timeLimit).toString())
                    val adEr = AdErrorCode.fromCode(10000007)
                    SdkCore.getListener()?.onInterstitialShowFail(s, adEr)
                    val adPlacementType = AdPlacement.INTERSTITIAL
                    AdReporter.trackEventWithCode(s, adEr.code, adPlacementType.trackingKey(), adEr.message)
                    if(StringDecoder.decode("", "") == s) AppForegroundObserver.clearPendingFlag(); return
                }
            }
            // 全局频控 [开关, 间隔秒数]
            val limits = AdStrategyManager.getFrequencyLimits()
            // The global limit is used only as a two-element list of a switch and a seconds
            // interval. A switch of 1 with a non-zero interval enables it; any other size is
            // ignored.
            if(limits.size == 2) {
                val reload = limits[0] == 1
                val limit = limits[1]
                val last = System.currentTimeMillis() / 1000
                // This timestamp key is not combined with the position, so the interval is shared
                // by every interstitial position.
                val lastStore = PrefStore.getLong(StringDecoder.decode("", ""), 0L)
                if(reload && limit != 0) {
                    val freGap = last - lastStore
                    if(freGap < limit) {
                        Logger2.logDebug(TextPrefix.start("", "", StringBuilder(), s).append(StringDecoder.decode("", ""))
                            .append(freGap).append(StringDecoder.decode("", "")).append(limit).toString())
                        val adEr = AdErrorCode.fromCode(10000019)
                        SdkCore.getListener()?.onInterstitialShowFail(s, adEr)
                        val adPlacementType = AdPlacement.INTERSTITIAL
                        AdReporter.trackEventWithCode(s, adEr.code, adPlacementType.trackingKey(), adEr.message)
                        if(StringDecoder.decode("", "") == s) AppForegroundObserver.clearPendingFlag(); return
                    }
                }
            }
            // 展示计数
            val adCountKey = TextKey.build("", "", StringBuilder(), s)
            // The counter is incremented before the count-limit check below, so requests rejected
            // by that check still advance it.
            val count = PrefStore.getInt(adCountKey, -1)
            if(count == -1) {
                PrefStore.putInt(adCountKey, 1)
                // On the first request -1 is logged even though 1 is stored.
                Logger2.logDebug(TextPrefix.start("", "", StringBuilder(), s).append(StringDecoder.decode("", "")).append(count).toString())
            } else {
                val next = count + 1
                PrefStore.putInt(adCountKey, next)
                Logger2.logDebug(TextPrefix.start("", "", StringBuilder(), s).append(StringDecoder.decode("", "")).append(next).toString())
            }
            // 展示计数限制
            val adCountMax = adPosStrategy.getSettingValue(StringDecoder.decode("", ""), 0)
            // This rejects while the next count is still within the maximum. With a maximum of 3,
            // the first request passes (count was -1), the second and third are rejected (next 2
            // and 3), and from the fourth onward every request passes.
            if(count != -1 && adCountMax != 0 && (count + 1) <= adCountMax) {
                Logger2.logDebug(TextCount.append("", "", TextPrefix.start("", "", StringBuilder(), s), count + 1)
                    .append(StringDecoder.decode("", "")).append(adCountMax).toString())
                val adEr = AdErrorCode.fromCode(10000014)
                SdkCore.getListener()?.onInterstitialShowFail(s, adEr)
                val adPlacementType = AdPlacement.INTERSTITIAL
                AdReporter.trackEventWithCode(s, adEr.code, adPlacementType.trackingKey(), adEr.message)
                if(StringDecoder.decode("", "") == s) AppForegroundObserver.clearPendingFlag(); return
            }
            // Read only after all caps pass; a missing setting keeps 5.
            failId = adPosStrategy.getSettingValue(StringDecoder.decode("", ""), 5)
        } else Logger2.logError(TextPrefix.start("", "", StringBuilder(), s).append(StringDecoder.decode("", "")).toString())
        val k = StringDecoder.decode("", "")
        // The strategy passed to AdRetryTask is looked up for a fixed position, not for s; s
        // travels alongside it as the requesting position.
        val str = AdStrategyManager.getStrategy(k)
        Logger2.logDebug(StringDecoder.decode("", "") + str)

        loadAd(AdPlacement.INTERSTITIAL, failId, AdRetryTask(str, s))
    }

    fun closeInterstitial(adPos: String) {
        // The flag is cleared even when no slot exists, so closing an unknown position only
        // records it as not loaded.
        interstitialLoaded[adPos] = false
        val s = adPos
        // Releases the ad through loadAd with the position, marks the NativeAd2 as not loaded and
        // clears its unit before dropping the slot from the map.
        interstitialSlots[s]?.let { slot ->
            (slot.ad as NativeAd2).loadAd(s)
            (slot.ad as NativeAd2).loaded = false
            slot.ad?.setAdUnit("")
            interstitialSlots.remove(s)
        }
    }

    /////////////////////////////////////////////// Banner广告 ///////////////////////////////////////////////
    fun showBanner(adPos: String, pos: BannerPosition) {
        // Releases any banner already shown at this position first, so a request that is rejected
        // below leaves nothing on screen there.
        hideBanner(adPos)
        bannerCount = AppForegroundObserver.sessionCount
        // The initial position string derives from the argument; when a strategy exists it is
        // replaced by the strategy's own position setting.
        var bannerPosStr = when(pos) {
            BannerPosition.Bottom -> StringDecoder.decode("", "")
            BannerPosition.Top -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }

        var adPosStrategy = AdStrategyManager.getStrategy(adPos)
        if(adPosStrategy == null) {
            Logger2.logError(TextPrefix.start("", "", StringBuilder(), adPos).append(StringDecoder.decode("", "")).toString())
            adPosStrategy = AdStrategyManager.fetchStrategy(adPos)
        }
        Logger2.logDebug(TextPrefix.start("", "", StringBuilder(), adPos).append(StringDecoder.decode("", "")).append(adPosStrategy).toString())
        // Unlike showInterstitial there is no second ad_status check, so an unknown slot whose
        // strategy has ad_status 0 continues into the caps.
        if(ConfigDefaults.DEFAULT.isKnownSlot(adPos) && (adPosStrategy == null || adPosStrategy.ad_status == 0)) {
            Logger2.logError(TextPrefix.start("", "", StringBuilder(), adPos).append(StringDecoder.decode("", "")).toString())
            val adEr = AdErrorCode.fromCode(10000004)
            SdkCore.getListener()?.onBannerShowFail(adPos, adEr)
            return
        }

        if(SdkCore.isAdBanned(AdBanType.BANNER)) {
            val adEr = AdErrorCode.fromCode(10000012)
            Logger2.logError(TextPrefix.start("", "", StringBuilder(), adPos).append(StringDecoder.decode("", "")).append(adEr.message).toString())
            SdkCore.getListener()?.onBannerShowFail(adPos, adEr)
            val adPlacementType = AdPlacement.BANNER
            AdReporter.trackEventWithCode(adPos, adEr.code, adPlacementType.trackingKey(), adEr.message)
            return
        }

        if(adPosStrategy != null) {
            // 是否前台展示
            val foreground = adPosStrategy.getSettingValue(StringDecoder.decode("", ""), true)
            // The setting defaults to true. When it is false and the current activity is valid,
            // the request fails with 10000013.
            if(!foreground && ActivityUtils.isActivityValid(SdkCore.currentActivity.get())) {
                Logger2.logError(TextPrefix.start("", "", StringBuilder(), adPos).append(StringDecoder.decode("", "")).toString())
                val adEr = AdErrorCode.fromCode(10000013)
                SdkCore.getListener()?.onBannerShowFail(adPos, adEr)
                val adPlacementType = AdPlacement.BANNER
                AdReporter.trackEventWithCode(adPos, adEr.code, adPlacementType.trackingKey(), adEr.message)
                return
            }
            // 最少会话数
            val sessionLimit = adPosStrategy.getSettingValue(StringDecoder.decode("", ""), 0)
            if(bannerCount < sessionLimit) {
                Logger2.logError(TextPrefix.start("", "", StringBuilder(), adPos).append(StringDecoder.decode("", ""))
                    .append(bannerCount).append(StringDecoder.decode("", "")).append(sessionLimit).toString())
                val adEr = AdErrorCode.fromCode(10000005)
                SdkCore.getListener()?.onBannerShowFail(adPos, adEr)
                val adPlacementType = AdPlacement.BANNER
                AdReporter.trackEventWithCode(adPos, adEr.code, adPlacementType.trackingKey(), adEr.message)
                return
            }
            // 会话间隔
            val lastK = PrefStore.getInt(StringDecoder.decode("", "") + adPos, 0)
            val gap = kotlin.math.abs(bannerCount - lastK)
            val gapLimit = adPosStrategy.getSettingValue(StringDecoder.decode("", ""), 0)
            // Same session-gap rule as for interstitials: unrecorded or same-session passes, and a
            // gap up to the limit is rejected.
            if(lastK != 0 && gap != 0 && gap <= gapLimit) {
                Logger2.logError(TextCount.append("", "", TextPrefix.start("", "", StringBuilder(), adPos), gap)
                    .append(StringDecoder.decode("", "")).append(gapLimit).toString())
                val adEr = AdErrorCode.fromCode(10000008)
                SdkCore.getListener()?.onBannerShowFail(adPos, adEr)
                val adPlacementType = AdPlacement.BANNER
                AdReporter.trackEventWithCode(adPos, adEr.code, adPlacementType.trackingKey(), adEr.message)
                return
            }
            // 日展示次数
            val key = TextKey.build("", "", StringBuilder(), adPos)
            val i = PrefStore.getDailyCount(key)
            val ii = adPosStrategy.getSettingValue(StringDecoder.decode("", ""), 9999)
            // Strictly greater than, as for interstitials; a missing cap of 9999 effectively never
            // rejects.
            if(i > ii) {
                Logger2.logError(TextCount.append("", "", TextPrefix.start("", "", StringBuilder(), adPos), i)
                    .append(StringDecoder.decode("", "")).append(ii).toString())
                val adEr = AdErrorCode.fromCode(10000009)
                SdkCore.getListener()?.onBannerShowFail(adPos, adEr)
                val adPlacementType = AdPlacement.BANNER
                AdReporter.trackEventWithCode(adPos, adEr.code, adPlacementType.trackingKey(), adEr.message)
                return
            }
            // The value read here is discarded; failId for banners is not used.
            adPosStrategy.getSettingValue(StringDecoder.decode("", ""), 5)
            // 位置 顶/底
            bannerPosStr = adPosStrategy.getSettingValue(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        } else {
            // Without a strategy, a true per-position flag from SdkCore combined with a valid
            // current activity rejects the request with 10000013; otherwise it continues.
            if(SdkCore.getPositionFlags().getOrDefault(adPos, false) && ActivityUtils.isActivityValid(SdkCore.currentActivity.get())) {
                Logger2.logError(TextPrefix.start("", "", StringBuilder(), adPos).append(StringDecoder.decode("", "")).toString())
                val adEr = AdErrorCode.fromCode(10000013)
                SdkCore.getListener()?.onBannerShowFail(adPos, adEr)
                val adPlacementType = AdPlacement.BANNER
                AdReporter.trackEventWithCode(adPos, adEr.code, adPlacementType.trackingKey(), adEr.message)
                return
            }
            Logger2.logError(TextPrefix.start("", "", StringBuilder(), adPos).append(StringDecoder.decode("", "")).toString())
        }

        // 仅一个广告时展示，无广告时回调失败
        val bannerPos = when(bannerPosStr) {
            StringDecoder.decode("", "") -> BannerPosition.Bottom
            StringDecoder.decode("", "") -> BannerPosition.Top
            else -> BannerPosition.Center
        }
        val appPlc = AdPlacement.BANNER
        val chain = getAdSlots(appPlc)
        if(chain != null && chain.isNotEmpty()) {
            // Only a chain of exactly one slot is shown. With two or more slots neither branch
            // runs, so no banner appears and no failure is reported.
            if(chain.size == 1) {
                val adSlot = chain[0]
                val ad = adSlot.ad as BannerAd
                ad.setPosition(bannerPos)
                // Recorded before start so that hideBanner or hideAllBanners can release this slot
                // even while it is still loading.
                bannerSlots[adPos] = adSlot
                bannerLoaded[adPos] = true
                val adEvtListener = BannerEventListener()
                adSlot.start(adPos, adEvtListener)
            }
        } else {
            // An empty or missing chain is explained by init state: NONE gives 10000017, FAIL
            // gives 10000018 with the stored detail, and SUCCESS gives 10000003.
            val state = AdGlobals.initState
            val adEr = when (state) {
                SdkInitState.NONE -> AdErrorCode.fromCode(10000017)
                // The detail is inserted through String.format into the error's own message
                // template, producing a new AdErrorCode with the same code.
                SdkInitState.FAIL -> { val s = String.format(AdErrorCode.fromCode(10000018).message, AdGlobals.initErrorDetail)
                    AdErrorCode(10000018, s)}
                SdkInitState.SUCCESS -> AdErrorCode.fromCode(10000003)
            }
            SdkCore.getListener()?.onBannerShowFail(adPos, adEr)
            AdReporter.trackEventWithCode(adPos, adEr.code, appPlc.trackingKey(), adEr.message)
        }
    }

    fun hideBanner(adPos: String) {
        // As with interstitials, the flag is cleared even for positions that have no slot.
        bannerLoaded[adPos] = false
        bannerSlots[adPos]?.let { slot ->
            (slot.ad as BannerAd).loadAd(adPos)
            (slot.ad as BannerAd).setAdUnit("")
            bannerSlots.remove(adPos)
        }
    }

    fun hideAllBanners() {
        // Clears the flag for every position ever recorded, including ones whose slot was already
        // removed.
        bannerLoaded.keys.forEach { bannerLoaded[it] = false }
        for((s, slot) in bannerSlots) {
            (slot.ad as BannerAd).loadAd(s)
            (slot.ad as BannerAd).setAdUnit("")
        }
        bannerSlots.clear()
    }

    /////////////////////////////////////////////// 信息流广告 ///////////////////////////////////////////////
    fun showNative(
        adPos: String, pos: NativePosition = NativePosition.Bottom, adW: Int = 0, adH: Int = 0, tag: String = ""
    ) {
        // Releases any interstitial slot stored under the same position id before a native ad is
        // requested there.
        closeInterstitial(adPos)
        var adPosStrategy = AdStrategyManager.getStrategy(adPos)
        // These start from the caller's arguments and are replaced from the strategy only for two
        // fixed positions.
        var posVal = pos
        var adWVal = adW
        var adHVal = adH

        if(adPosStrategy == null) {
            Logger2.logErrorWithTag(Logger2.tag, TextEnd.finish("", "", TextPrefix.start("", "", StringBuilder(), adPos)))
            adPosStrategy = AdStrategyManager.fetchStrategy(adPos)
        }

        if(ConfigDefaults.DEFAULT.isKnownSlot(adPos) && (adPosStrategy == null || adPosStrategy.ad_status == 0)) {
            Logger2.logErrorWithTag(Logger2.tag, TextEnd.finish("", "", TextPrefix.start("", "", StringBuilder(), adPos)))
            val adEr = AdErrorCode.fromCode(10000004)
            SdkCore.sdkListener?.onNativeShowFail(adPos, adEr)
            return
        }

        // One fixed position is exempt from the native-type ban.
        if(SdkCore.isAdBanned(AdBanType.NATIVE) && adPos != StringDecoder.decode("", "")) {
            val adEr = AdErrorCode.fromCode(10000012)
            val s = TextPrefix.start("", "", StringBuilder(), adPos).append(StringDecoder.decode("", ""))
                .append(adEr.message).toString()
            Logger2.logErrorWithTag(Logger2.tag, s)
            SdkCore.sdkListener?.onNativeShowFail(adPos, adEr)
            val adPlacementType = AdPlacement.NATIVE
            AdReporter.trackEventWithCode(adPos, adEr.code, adPlacementType.trackingName, adEr.message)
            return
        }

        if(adPosStrategy != null) {
            // 日展示次数
            val key = TextKey.build("", "", StringBuilder(), adPos)
            val i = PrefStore.getDailyCount(key)
            val ii = adPosStrategy.getSettingValue(StringDecoder.decode("", ""), 9999)
            if(i > ii) {
                val s = TextCountEnd.finish("", "",
                    TextCount.append("", "", TextPrefix.start("", "", StringBuilder(), adPos), i), ii)
                Logger2.logDebugWithTag(Logger2.tag, s)

                val adEr = AdErrorCode.fromCode(10000009)
                // For one fixed position the daily-cap failure is reported through the
                // interstitial callback instead of the native one.
                if(StringDecoder.decode("", "") == adPos) SdkCore.sdkListener?.onInterstitialShowFail(adPos, adEr)
                else SdkCore.sdkListener?.onNativeShowFail(adPos, adEr)
                val adPlacementType = AdPlacement.NATIVE
                AdReporter.trackEventWithCode(adPos, adEr.code, adPlacementType.trackingName, adEr.message)
                return
            }
            // 位置及偏移
            if(adPos == StringDecoder.decode("", "")) {
                // For this position the strategy decides top or bottom. Only an exact match gives
                // Bottom, anything else gives TOP, and width and height default to 0 when absent.
                val position = adPosStrategy.getSettingValue(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                posVal = if (position == StringDecoder.decode("", "")) NativePosition.Bottom else NativePosition.TOP
                adWVal = adPosStrategy.getSettingValue(StringDecoder.decode("", ""), 0)
                adHVal = adPosStrategy.getSettingValue(StringDecoder.decode("", ""), 0)
            } else if (adPos == StringDecoder.decode("", "")) {
                // This other fixed position is forced to Center regardless of the argument.
                posVal = NativePosition.Center
            }
        } else Logger2.logErrorWithTag(Logger2.tag, TextEnd.finish("", "", TextPrefix.start("", "", StringBuilder(), adPos)))

        // Native requests pass 0 as the retry/fail argument instead of a strategy setting.
        loadAdWithRetry(AdPlacement.NATIVE, 0, NativeShowHandler(adPos, posVal, adWVal, adHVal, true, tag), true)
    }


    /////////////////////////////////////////////// 开屏广告 ///////////////////////////////////////////////
    fun showSplash(adPos: String, onColdLaunch: Boolean) {
        var adPosStrategy = AdStrategyManager.getStrategy(adPos)
        // On a non-cold launch with no cached strategy, the request is deferred to DelayedSetFlag
        // on the main dispatcher and nothing else runs. Only a cold launch falls back to
        // fetchStrategy.
        if(adPosStrategy == null && !onColdLaunch) {
            CoroutineScope(Dispatchers.Main).launch { DelayedSetFlag(adPos) }
            return
        }
        if(adPosStrategy == null) {
            Logger2.logErrorWithTag(Logger2.tag, TextEnd.finish("", "", TextPrefix.start("", "", StringBuilder(), adPos)))
            adPosStrategy = AdStrategyManager.fetchStrategy(adPos)
        }
        if(adPosStrategy != null && adPosStrategy.ad_status != 0) {
            // The request is tracked before the ban check, and only for non-cold launches.
            if(!onColdLaunch) AdReporter.trackEvent(adPos, AdPlacement.SPLASH.trackingName)

            // Splash rejections go to AdReporter only; no listener callback is made for any splash
            // failure.
            if(SdkCore.isAdBanned(AdBanType.SPLASH)) {
                val adEr = AdErrorCode.fromCode(10000012)
                Logger2.logErrorWithTag(Logger2.tag, TextPrefix.start("", "", StringBuilder(), adPos)
                    .append(StringDecoder.decode("", "")).append(adEr.message).toString())
                AdReporter.trackEventWithCode(adPos, adEr.code, AdPlacement.SPLASH.trackingName, adEr.message)
                return
            }

            // 日展示次数
            val key = TextKey.build("", "", StringBuilder(), adPos)
            val i = PrefStore.getDailyCount(key)

            val ii = adPosStrategy.getSettingValue(StringDecoder.decode("", ""), 9999)
            // Strictly greater than the cap, so a cap of 3 still lets the stored count of 3
            // through.
            if(i > ii) {
                Logger2.logDebugWithTag(Logger2.tag, TextCountEnd.finish("", "",
                    TextCount.append("", "", TextPrefix.start("", "", StringBuilder(), adPos), i), ii))
                val adEr = AdErrorCode.fromCode(10000009)
                AdReporter.trackEventWithCode(adPos, adEr.code, AdPlacement.SPLASH.trackingName, adEr.message)
                return
            }

            // 当日次数加一并写入当日数据
            val day = TextKey.build("", "", StringBuilder(), adPos)
            // The new count is computed before the stored day is checked, then written under the
            // same key into the day's map.
            val v = PrefStore.getDailyCount(day) + 1
            val now = DateUtils.nowDateTime()
            val dailyKey = PrefStore.dailyDataKey
            // An empty stored string is treated as no data. Malformed stored JSON would make
            // Gson's fromJson throw, and that propagates out of showSplash.
            var daily = PrefStore.getString(dailyKey, "")
                .takeIf { it.isNotEmpty() }
                ?.let { Gson().fromJson(it, DailyData::class.java) }
            // A stored date differing from now starts a fresh map, so counts from earlier days are
            // discarded when the first splash of a new day arrives.
            if (daily == null || now != daily.date) {
                daily = DailyData(now, LinkedHashMap())
                PrefStore.putString(dailyKey, Gson().toJson(daily))
            }
            daily.timesMap[day] = v
            PrefStore.putString(dailyKey, Gson().toJson(daily))
            val us = TextCountEnd.finish("", "", TextPrefix.start("", "", StringBuilder(), adPos), v)
            Logger2.logDebugWithTag(Logger2.tag, us)

            // 跳过本次开屏
            if(firstLaunchPending) {
                firstLaunchPending = false
                Logger2.logErrorWithTag(Logger2.tag, StringDecoder.decode("", ""))
                val adEr =
                    AdErrorCode.fromCode(10000002)
                AdReporter.trackEventWithCode(adPos, adEr.code, AdPlacement.SPLASH.trackingName, adEr.message)
                return
            }

            val magicNum = adPosStrategy.getSettingValue(StringDecoder.decode("", ""), 0)
            // 登录天数
            val ii2 = LoginManager.getDaysSinceSaved()
            if(ii2 < magicNum) {
                val s = TextCountEnd.finish("", "",
                    TextCount.append("", "", TextPrefix.start("", "", StringBuilder(), adPos), ii2), magicNum)
                Logger2.logDebugWithTag(Logger2.tag, s)
                val adEr =
                    AdErrorCode.fromCode(10000015)
                AdReporter.trackEventWithCode(adPos, adEr.code, AdPlacement.SPLASH.trackingName, adEr.message)
                return
            }

            // 当日次数下限
            val magicNum2 = adPosStrategy.getSettingValue(StringDecoder.decode("", ""), 0)
            // This is a lower bound on the day's own count. With a minimum of 3, the first and
            // second splashes of the day (v of 1 and 2) are rejected and the third passes.
            if(v < magicNum2) {
                val s = TextCountEnd.finish("", "",
                    TextCount.append("", "", TextPrefix.start("", "", StringBuilder(), adPos), v), magicNum2)
                Logger2.logDebugWithTag(Logger2.tag, s)
                val adEr =
                    AdErrorCode.fromCode(10000011)
                AdReporter.trackEventWithCode(adPos, adEr.code, AdPlacement.SPLASH.trackingName, adEr.message)
                return
            }

            // 开屏展示计数
            val str = TextKey.build("", "", StringBuilder(), adPos)
            // Same increment-then-check counter as for interstitials, so rejected requests still
            // advance it.
            val i2 = PrefStore.getInt(str, -1)
            if(i2 == -1) {
                PrefStore.putInt(str, 1)
                Logger2.logDebugWithTag(Logger2.tag, TextCountEnd.finish("", "", TextPrefix.start("", "", StringBuilder(), adPos), i2))
            } else {
                val j = i2.inc()
                PrefStore.putInt(str, j)
                Logger2.logDebugWithTag(Logger2.tag, TextCountEnd.finish("", "", TextPrefix.start("", "", StringBuilder(), adPos), j))
            }

            // 展示计数限制
            val magicNum3 = adPosStrategy.getSettingValue(StringDecoder.decode("", ""), 0)
            // With a maximum of 3, the first splash passes, the next two are rejected and every
            // later one passes; 0 disables the check.
            if(i2 != -1 && magicNum3 != 0 && (i2 + 1) <= magicNum3) {
                Logger2.logDebugWithTag(Logger2.tag, TextCountEnd.finish("", "",
                    TextCount.append("", "", TextPrefix.start("", "", StringBuilder(), adPos), i2 + 1), magicNum3))
                val adEr = AdErrorCode.fromCode(10000014)
                AdReporter.trackEventWithCode(adPos, adEr.code, AdPlacement.SPLASH.trackingName, adEr.message)
                return
            }

            // 开屏加载广告
            Logger2.logDebugWithTag(Logger2.tag, TextCountEnd.finish("", "",
                TextCount.append("", "", TextPrefix.start("", "", StringBuilder(), adPos), v), i))
            // A missing setting gives 5, passed to loadAdWithRetry together with the handler for
            // this position.
            val failId = adPosStrategy.getSettingValue(StringDecoder.decode("", ""), 5)
            loadAdWithRetry(AdPlacement.SPLASH, failId, InitFailureHandler(adPos), true)
        } else Logger2.logDebugWithTag(Logger2.tag, TextEnd.finish("", "", TextPrefix.start("", "", StringBuilder(), adPos))) // 广告位关闭
    }
}
