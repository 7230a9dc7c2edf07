/*
 * Runs a repeating five-second loop for as long as the calling coroutine scope stays active. Each
 * pass adds to and persists a launch-time counter, then may auto-show an interstitial for one
 * scene, reload a stored strategy JSON, and send a one-time Adjust event for each whole minute of
 * launch time. The ad decision is a chain of guards over AppLifecycleTracker, InterstitialManager
 * state, the scene's Strategy with its ad_cond map, and values kept in KeyValueStore. The first
 * guard that fails logs and skips the ad section for that pass only. When every guard passes,
 * reportPending is set before the show is posted to the main thread, so later passes stop at the
 * pending guard while that flag stays set.
 */
package ad.show

import strings.StringDecoder
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.evlaLin.mediation.sdk.bean.Strategy
import com.evlaLin.mediation.sdk.enums.SdkInitState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import app.strategy.AdStrategyManager
import app.device.AppLogger
import app.util.JsonUtils
import app.util.KeyValueStore
import app.util.ThreadUtils
import kotlin.math.abs

/**
 * 周期性埋点与广告检测任务（每5秒执行一次）
 */
suspend fun CoroutineScope.runPeriodicTracking() {
    // 内部循环，每5秒一次
    while (isActive) {
        // The delay comes before any work, so the first pass runs five seconds after the loop
        // starts. Because delay is cancellable, cancelling the scope also ends the loop here.
        delay(5000)

        // 累加启动时长
        AppLifecycleTracker.launchTime += 5000
        // The counter grows by a fixed 5000 per pass rather than by measured clock time, so it
        // counts loop passes. It is saved on every pass.
        KeyValueStore.putLong(StringDecoder.decode("", ""), AppLifecycleTracker.launchTime)

        // ---- 广告自动拉起检测 ----
        val currentActivity = AppLifecycleTracker.currentScreenName
        // The labelled run block lets each guard use return@adCheck to skip only the ad section.
        // The strategy reload and the minute events below still run on every pass.
        if (StringDecoder.decode("", "") == currentActivity) run adCheck@{
            val scene = StringDecoder.decode("", "")
            // 优先获取策略组，否则取默认策略组
            val strategy: Strategy? = AdStrategyManager.pickStrategy(scene)
                ?: AdStrategyManager.getStrategy(scene)
            if (strategy == null) {
                AppLogger.logError(AppLogger.TAG, TextEnd.finish("", "", TextPrefix.append("", "", StringBuilder(), scene)))
                return@adCheck
            }
            // Only a value of 0 counts as disabled; any other ad_status passes this guard.
            if (strategy.ad_status == 0) {
                // 广告状态被关闭
                AppLogger.logError(AppLogger.TAG, TextEnd.finish("", "", TextPrefix.append("", "", StringBuilder(), scene)))
                return@adCheck
            }
            // 策略存在且广告开启
            AppLogger.logDebug(AppLogger.TAG, TextEnd.finish("", "", TextPrefix.append("", "", StringBuilder(), scene)))

            // 检查限制
            if (!InterstitialManager.autoLoad) {
                AppLogger.logError(AppLogger.TAG, TextPrefix.append("", "", StringBuilder(), scene).append(StringDecoder.decode("", "")).toString())
                return@adCheck
            }
            // This flag is set just before the show is posted, which stops a second show from
            // being queued while one is pending.
            if (AppLifecycleTracker.reportPending) {
                AppLogger.logError(AppLogger.TAG, TextPrefix.append("", "", StringBuilder(), scene).append(StringDecoder.decode("", "")).toString())
                return@adCheck
            }
            if (InterstitialManager.initState != SdkInitState.SUCCESS) {
                AppLogger.logError(AppLogger.TAG, TextPrefix.append("", "", StringBuilder(), scene).append(StringDecoder.decode("", "")).toString())
                return@adCheck
            }
            if (InterstitialManager.firstLoad) {
                AppLogger.logError(AppLogger.TAG, TextPrefix.append("", "", StringBuilder(), scene).append(StringDecoder.decode("", "")).toString())
                return@adCheck
            }

            // 策略条件中的数值：数字取整，字符串尝试解析，否则取默认值
            val intraSessionSecsKey = StringDecoder.decode("", "")
            // Each ad_cond value is parsed the same way. A Number is truncated by toInt, so 2.9
            // becomes 2. A numeric String is parsed, so "3" becomes 3. Anything else, or a missing
            // key, leaves the default. With the default 0, the session guard passes for any
            // non-negative sessionCount. The session guard below applies only when the scene
            // equals one specific decoded scene name.
            val intraSessionConds = strategy.ad_cond
            var intraSessionSecs = 0
            if (intraSessionConds.containsKey(intraSessionSecsKey)) {
                try {
                    val rawValue = intraSessionConds[intraSessionSecsKey]
                    intraSessionSecs = when (rawValue) {
                        is Number -> rawValue.toInt()
                        is String -> rawValue.toIntOrNull() ?: 0
                        else -> 0
                    }
                } catch (e: Exception) {
                    // If parsing throws, the variable keeps its default of 0.
                    e.printStackTrace()
                }
            }
            // 检查会话次数限制
            if (scene == StringDecoder.decode("", "") && AppLifecycleTracker.sessionCount < intraSessionSecs) {
                AppLogger.logError(
                    AppLogger.TAG,
                    TextNumberEnd.finish(
                        "", "",
                        TextPrefix.append("", "", StringBuilder(), scene)
                            .append(StringDecoder.decode("", "")).append(AppLifecycleTracker.sessionCount),
                        intraSessionSecs
                    )
                )
                return@adCheck
            }

            val intraStartDelayKey = StringDecoder.decode("", "")
            val intraStartConds = strategy.ad_cond
            var intraStartDelay = 0
            if (intraStartConds.containsKey(intraStartDelayKey)) {
                try {
                    val rawDelay = intraStartConds[intraStartDelayKey]
                    intraStartDelay = when (rawDelay) {
                        is Number -> rawDelay.toInt()
                        is String -> rawDelay.toIntOrNull() ?: 0
                        else -> 0
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // 与启动时间的差值（秒）
            val timeSinceStart = (System.currentTimeMillis() - AppLifecycleTracker.elapsedBase) / 1000
            if (timeSinceStart < intraStartDelay) {
                AppLogger.logError(
                    AppLogger.TAG,
                    TextPrefix.append("", "", StringBuilder(), scene)
                        .append(StringDecoder.decode("", ""))
                        .append((System.currentTimeMillis() - AppLifecycleTracker.elapsedBase) / 1000)
                        .append(StringDecoder.decode("", ""))
                        .append(intraStartDelay).append('s').toString()
                )
                return@adCheck
            }

            // 当前时间与上次记录时间
            val currentTime = System.currentTimeMillis() / 1000
            // The key is a decoded prefix plus the scene, so each scene has its own last-load
            // time. The default of 0 makes elapsedSinceLoad equal to the current epoch seconds,
            // which passes any realistic interval. This function only reads this value.
            val adLoadKey = StringDecoder.decode("", "") + scene
            val loadTime = KeyValueStore.getLong(adLoadKey, 0L)

            // 以秒为单位的间隔
            val intervalSecsKey = StringDecoder.decode("", "")
            val intervalConds = strategy.ad_cond
            var intervalSecs = 0
            if (intervalConds.containsKey(intervalSecsKey)) {
                try {
                    val rawInterval = intervalConds[intervalSecsKey]
                    intervalSecs = when (rawInterval) {
                        is Number -> rawInterval.toInt()
                        is String -> rawInterval.toIntOrNull() ?: 0
                        else -> 0
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val intervalBuilder = StringBuilder().append(StringDecoder.decode("", ""))
            // Both values are in seconds. For example, with loadTime 1000, now 1030 and
            // intervalSecs 60, the difference is 30 < 60 and the ad is skipped.
            val elapsedSinceLoad = currentTime - loadTime
            AppLogger.logDebug(AppLogger.TAG, TextNumberEnd.finish("", "", intervalBuilder.append(elapsedSinceLoad), intervalSecs))
            if (elapsedSinceLoad < intervalSecs) {
                AppLogger.logError(AppLogger.TAG, TextPrefix.append("", "", StringBuilder(), scene).append(StringDecoder.decode("", "")).toString())
                return@adCheck
            }

            // 以次数为单位的间隔
            val sessionCountKey = StringDecoder.decode("", "") + scene
            val lastSessionCount = KeyValueStore.getInt(sessionCountKey, 0)
            // 当前会话次数与上次记录的次数差值
            val sessionDiff = abs(AppLifecycleTracker.sessionCount - lastSessionCount)

            // The count-gap guard blocks only when a stored count exists (non-zero), the gap is
            // non-zero, and the gap is at most intervalTimes. For example, with stored 5 and
            // intervalTimes 3, a current count of 7 (gap 2) is blocked and 9 (gap 4) passes. An
            // equal count (gap 0) passes.
            val intervalTimesKey = StringDecoder.decode("", "")
            val intervalTimesConds = strategy.ad_cond
            var intervalTimes = 0
            if (intervalTimesConds.containsKey(intervalTimesKey)) {
                try {
                    val rawIntervalTimes = intervalTimesConds[intervalTimesKey]
                    intervalTimes = when (rawIntervalTimes) {
                        is Number -> rawIntervalTimes.toInt()
                        is String -> rawIntervalTimes.toIntOrNull() ?: 0
                        else -> 0
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // 如果有上次会话次数记录，且差值不超过要求的次数，则不展示
            if ((lastSessionCount != 0) && (sessionDiff != 0) && (sessionDiff <= intervalTimes)) {
                AppLogger.logError(
                    AppLogger.TAG,
                    TextNumberEnd.finish(
                        "", "",
                        TextNumber.append("", "", TextPrefix.append("", "", StringBuilder(), scene), sessionDiff),
                        intervalTimes
                    )
                )
                return@adCheck
            }

            // 每日上限检查
            val dailyCount = KeyValueStore.getDailyCount(CounterKeyFactory.create("", "", StringBuilder(), scene))
            // Unlike the other conditions, the default is 9999, used for a missing key, an
            // unparsable string or a non-numeric value. The comparison is strictly greater, so
            // with a limit of 3 a count of 3 still passes and 4 is blocked.
            val dailyLimitKey = StringDecoder.decode("", "")
            val dailyLimitConds = strategy.ad_cond
            var dailyLimit = 9999
            if (dailyLimitConds.containsKey(dailyLimitKey)) {
                try {
                    val rawDailyLimit = dailyLimitConds[dailyLimitKey]
                    dailyLimit = when (rawDailyLimit) {
                        is Number -> rawDailyLimit.toInt()
                        is String -> rawDailyLimit.toIntOrNull() ?: 9999
                        else -> 9999
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (dailyCount > dailyLimit) {
                AppLogger.logError(
                    AppLogger.TAG,
                    TextNumberEnd.finish(
                        "", "",
                        TextNumber.append("", "", TextPrefix.append("", "", StringBuilder(), scene), dailyCount),
                        dailyLimit
                    )
                )
                return@adCheck
            }

            // 检查时间段配置：[是否启用, 最小间隔秒数]
            val times = AdStrategyManager.timeRange
            // Only a two-element list is used. A non-numeric element makes the cast below throw
            // out of this function.
            if (times != null && times.size == 2) {
                val enableTimeRange = (times[0] as Number).toInt() == 1
                val maxShowTime = (times[1] as Number).toInt()
                val currentSecond = System.currentTimeMillis() / 1000L
                val lastAdActiveTime = KeyValueStore.getLong(StringDecoder.decode("", ""), 0L)
                // The gap is applied only when the first element is 1 and the second is non-zero.
                // For example, with 300 and a stored time 120 s ago, the ad is skipped. In the
                // same case the log uses logDebug, not logError.
                if (enableTimeRange && maxShowTime != 0) {
                    val elapsed = currentSecond - lastAdActiveTime
                    if (elapsed < maxShowTime) {
                        AppLogger.logDebug(
                            AppLogger.TAG,
                            TextNumberEnd.finish(
                                "", "",
                                TextPrefix.append("", "", StringBuilder(), scene)
                                    .append(StringDecoder.decode("", "")).append(elapsed),
                                maxShowTime
                            )
                        )
                        return@adCheck
                    }
                }
            }

            // 条件全部满足，准备展示广告
            AppLifecycleTracker.reportPending = true
            AppLogger.logDebug(AppLogger.TAG, TextEnd.finish("", "", TextPrefix.append("", "", StringBuilder(), scene)))
            // reportPending is already true before this is posted, so the next pass stops at the
            // pending guard even if the show has not yet run on the main thread.
            ThreadUtils.runOnMain { InterstitialManager.showInterstitial(scene, true) }
        }

        // ---- 每30分钟检查是否应用本地策略组配置 ----
        if (System.currentTimeMillis() - AdStrategyManager.lastFetchTime >= 30 * 60 * 1000 && AdStrategyManager.debugEnabled) {
            // This step runs only when debugEnabled is set and at least 1 800 000 ms have passed
            // since lastFetchTime. A blank stored string makes it do nothing.
            val debugJson = KeyValueStore.getString(StringDecoder.decode("", ""), "")
            if (debugJson.isNotBlank()) {
                AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
                AdStrategyManager.startLoading(debugJson)
            }
        }

        // ---- 游戏启动时长分钟级 Adjust 事件上报 ----
        val minutesElapsed = AppLifecycleTracker.launchTime / 1000 / 60
        // Integer division floors the value, so 65 000 ms gives 1 and 125 000 ms gives 2. Passes
        // within the same minute build the same key.
        if (minutesElapsed >= 1) {
            val minuteKey = StringDecoder.decode("", "") + minutesElapsed
            // The flag is persisted, so a minute already reported stays reported across launches
            // and only logs here.
            if (KeyValueStore.getBoolean(minuteKey, false)) {
                AppLogger.logError(AppLogger.TAG, TextEnd.finish("", "", TextPrefix.append("", "", StringBuilder(), minuteKey)))
            } else {
                // 查找对应时长（分钟）的事件配置
                val extras = AdStrategyManager.extraParams
                // If extras has no entry for this minute, nothing is sent and no flag is stored,
                // so the same key is checked again on the next pass.
                if (extras != null && extras.containsKey(minuteKey)) {
                    val eventConfig = extras[minuteKey]
                    val event = AdjustEvent(eventConfig)
                    Adjust.trackEvent(event)
                    AppLogger.logDebug(
                        AppLogger.TAG,
                        TextEnd.finish("", "", StringBuilder().append(StringDecoder.decode("", "")).append(JsonUtils.toJson(event)))
                    )
                    // The flag is written only after trackEvent, so each minute's event is sent at
                    // most once once it has been tracked.
                    KeyValueStore.putBoolean(minuteKey, true)
                }
            }
        }
    }
}
