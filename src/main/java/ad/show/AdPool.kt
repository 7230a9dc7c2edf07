/*
 * Keeps placements per position in adCache, fills it from InterstitialManager's configs, starts
 * their loads and hands one placement to each request. requestAdInternal keeps ready placements,
 * gates those with one matching name by daily show counts, and passes the first after sorting to
 * onResult. With none ready it can wait up to a timeout, installing an AdLoadCallback on each
 * placement so the request is retried once all finish. A Main-thread loop started on first use
 * resets placements left pending over 30 minutes.
 */
package ad.show

import ad.display.AdPlacement
import strings.StringDecoder as adLog
import android.text.TextUtils
import app.strategy.AdStrategyManager
import app.device.AppLogger
import app.util.KeyValueStore
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 广告池
 * Ad pool
 */
object AdPool {
    /**
     * Keyed by position string: refreshAdCache writes configsByType keys and requests read
     * type.key, so both must use the same keys; insertion order is kept.
     */
    internal val adCache: MutableMap<String, MutableList<AdPlacement>> = linkedMapOf()

    /**
     * Runs when the object is first used; the loop is never cancelled and skips a tick whenever
     * wasInBackground is true.
     */
    init {
        // 每30秒重置长时间未完成加载的广告 Every 30 seconds, reset ads that have been pending too long
        CoroutineScope(Dispatchers.Main).launch {
            while (isActive) {
                delay(30000L)
                if (!AppLifecycleTracker.wasInBackground) {
                    // A placement qualifies when its loader is missing or not ready, isLoaderReady
                    // is true and it is older than 30 * 60 * 1000 = 1,800,000 ms.
                    adCache.forEach { (_, items) ->
                        items.forEach { item ->
                            if (item.loader?.ready != true && item.isLoaderReady &&
                                (System.currentTimeMillis() - item.createTime > 30 * 60 * 1000)
                            ) {
                                // createTime is set to now before reset so the age test counts
                                // from this moment.
                                item.createTime = System.currentTimeMillis()
                                val msg = "${item.buildKey()}${adLog.getString("", "")}"
                                AppLogger.logDebug(AppLogger.TAG, msg)
                                item.reset()
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 刷新广告缓存
     * Refresh ad cache
     */
    fun refreshAdCache() {
        // Only configs whose business maps to an available strategy config are added; the rest are
        // skipped this pass and can be added by a later call.
        InterstitialManager.configsByType.forEach { (position, items) ->
            items.forEach { config ->
                val strategyStatus =
                    InterstitialManager.strategyConfigs[config.business]
                if (strategyStatus?.isAvailable() == true) {
                    val placement = AdPlacement(config)
                    val adList = adCache.getOrPut(position) { mutableListOf() }
                    // return@forEach ends only this config's iteration; a placement equal to one
                    // already listed is neither added again nor reloaded.
                    if (adList.any { it == placement }) {
                        return@forEach
                    }
                    // The placement is listed before its loader is looked up, so it stays in
                    // adCache even when no loader is found below.
                    adList.add(placement)
                    val msg = "${adLog.getString("", "")}${config.type}-${config.adPosition}${adLog.getString("", "")}"
                    AppLogger.logDebug(AppLogger.TAG, msg)
                    val trackerLoader = InterstitialManager.strategyConfigs[placement.config.business]
                    // The when has no else branch, so each PlacementType value needs its own
                    // branch here.
                    val loader = when (placement.config.type) {
                        PlacementType.NATIVE -> trackerLoader?.getBannerAd()
                        PlacementType.INTERSTITIAL -> trackerLoader?.getInterstitialAd()
                        PlacementType.REWARD -> trackerLoader?.getNativeAd()
                        PlacementType.SPLASH -> trackerLoader?.getSplashAd()
                        PlacementType.BANNER -> trackerLoader?.getVideoAd()
                    }
                    placement.loader = loader
                    if (loader == null) {
                        AppLogger.logError(AppLogger.TAG, "${adLog.getString("", "")}${placement.config}")
                        return@forEach
                    }
                    loader.load(placement.config.adPosition, placement.stateListener)
                }
            }
        }
    }

    /**
     * 取消广告加载
     * Cancel ad loading
     *
     * @param position 广告位置 Ad position
     */
    fun cancelAdsFor(position: String) {
        // Only placements under exactly this key with isLoaderReady false are reset; an unknown
        // key does nothing.
        adCache.forEach { (key, value) ->
            if (key == position) {
                value.forEach { ad ->
                    if (!ad.isLoaderReady) {
                        ad.reset()
                    }
                }
            }
        }
    }

    /**
     * 请求广告
     * Request ad
     *
     * @param type 广告类型 Placement type
     * @param timeout 超时时间 Timeout
     * @param onResult 结果回调 Result callback
     */
    fun requestAd(type: PlacementType, timeout: Int, onResult: (AdPlacement?) -> Boolean) {
        // Uses the default useOptimization = true, so an empty result may wait up to timeout
        // seconds.
        requestAdInternal(type, timeout, onResult)
    }

    /**
     * 请求广告
     * Request ad
     *
     * @param type 广告类型 Placement type
     * @param timeout 超时时间 Timeout
     * @param onResult 结果回调 Result callback
     * @param useOptimization 无可用广告时是否等待加载 Wait for loading when no ad is ready
     */
    fun requestAdInternal(
        type: PlacementType,
        timeout: Int,
        onResult: (AdPlacement?) -> Boolean, useOptimization: Boolean = true
    ) {
        // 从缓存中获取广告 Get ad from cache
        val ads = adCache[type.key]
        // rateRange counts only with exactly three values (kill-switch flag, daily-count
        // threshold, percent limit); otherwise gating is off and the defaults 2 and 100 apply.
        val rateRangeSafe = AdStrategyManager.rateRange?.takeIf { it.size == 3 }
        val isKillSwitchOpenFlag = rateRangeSafe?.get(0) == 1
        val defaultAd = rateRangeSafe?.get(1) ?: 2
        val defaultRate = rateRangeSafe?.get(2) ?: 100
        // 获取每日展示次数 Get daily show count
        val rtAdCount = KeyValueStore.getDailyCount(adLog.getString("", ""))
        val msg = "${adLog.getString("", "")}$rtAdCount${adLog.getString("", "")}$defaultAd"
        AppLogger.logDebug(AppLogger.TAG, msg)
        // 是否展示广告 Should show ad
        val shouldShow = if (isKillSwitchOpenFlag) {
            // Gating applies only to REWARD above the threshold: rtAdCount 10, defaultAd 2 and
            // localAdCount 3 give 3 / 10 * 100 = 30 percent, below 100, so placements still show.
            if (PlacementType.REWARD == type && rtAdCount > defaultAd) {
                val localAdCount = KeyValueStore.getDailyCount(adLog.getString("", ""))
                val localAdRate = if (rtAdCount == 0) 0F else localAdCount.toFloat() / rtAdCount * 100
                val belowRate = localAdRate < defaultRate
                AppLogger.logDebug(
                    AppLogger.TAG, "${adLog.getString("", "")}$rtAdCount${adLog.getString("", "")}$defaultAd" +
                            "${adLog.getString("", "")}$localAdRate${adLog.getString("", "")}$defaultRate" +
                            "${adLog.getString("", "")}$belowRate"
                )
                belowRate
            } else {
                true
            }
        } else {
            true
        }
        // 过滤和排序广告 Filter and sort ads
        val filteredAds = mutableListOf<AdPlacement>()
        // map is used only for its side effect; only isLoaderReady placements are kept, and
        // shouldShow filters just those whose lowercase name equals the decoded string.
        ads?.map { ad ->
            if (ad.isLoaderReady) {
                if (adLog.getString("", "") == ad.name.lowercase(
                        Locale.ROOT
                    )
                ) {
                    if (shouldShow) {
                        filteredAds.add(ad)
                    }
                } else {
                    filteredAds.add(ad)
                }
            }
        }
        // A known position with an empty list answers null at once; a null list falls through to
        // the waiting path, where no callbacks are installed, so the timeout job ends with
        // onResult(null).
        if (ads != null && ads.isEmpty()) {
            onResult(null)
            return
        }
        // sortedAds[0] is the placement handed out, in the order ValueDescComparator defines.
        val sortedAds = filteredAds.sortedWith(ValueDescComparator())
        sortedAds.map {
            AppLogger.logDebug(
                AppLogger.TAG,
                "${adLog.getString("", "")}${it.config.adPosition}${adLog.getString("", "")}${it.loader?.ecpm}"
            )
        }
        // 如果没有可用广告 If no available ads
        if (sortedAds.isEmpty()) {
            // 等待广告加载 Wait for ads to load
            val noLoadedAd = Ref.BooleanRef()
            // timeout is in seconds; retries pass useOptimization = false so a second wait never
            // starts.
            if (useOptimization && timeout > 0) {
                val completedMap = LinkedHashMap<String, Boolean>()
                val job = CoroutineScope(Dispatchers.Main).launch {
                    delay(timeout * 1000L)
                    val msg = "${adLog.getString("", "")}$timeout${adLog.getString("", "")}${completedMap.entries.size}"
                    AppLogger.logDebug(AppLogger.TAG, msg)
                    // Setting the shared flag first turns every installed AdLoadCallback into a
                    // no-op; if any placement finished, the request runs once more without
                    // waiting.
                    noLoadedAd.element = true
                    if (completedMap.entries.isNotEmpty()) {
                        requestAdInternal(type, timeout, onResult, useOptimization = false)
                    } else {
                        onResult(null)
                    }
                }
                // Each placement of this position gets a callback sharing completedMap, the flag
                // and the job, replacing any earlier currentAd.
                ads?.forEach { ad ->
                    ad.currentAd = AdLoadCallback(
                        noLoadedAd,
                        completedMap,
                        ad,
                        ads,
                        job,
                        type,
                        timeout,
                        onResult
                    )
                }
            } else {
                onResult(null)
            }
        } else {
            // Every other placement drops its currentAd, clearing callbacks left from an earlier
            // wait.
            ads?.forEach { if (it != sortedAds[0]) it.currentAd = null }
            onResult(sortedAds[0])
        }
    }

    /**
     * 获取可用广告
     * Get available ads
     *
     * @param type 广告类型 Placement type
     * @return 可用广告列表 List of available ads
     */
    fun getAvailableAds(type: PlacementType): List<AdPlacement>? {
        // TextUtils.isEmpty is true for null, so placements with no loader or no error message
        // both pass.
        val rt = adCache[type.key]?.filter { item ->
            TextUtils.isEmpty(item.loader?.errorMessage)
        }?.toMutableList()
        val podSortComparator = AdComparatorByPriority()
        val haveList =
            rt?.takeIf { it.isNotEmpty() }?.sortedWith(FallbackComparator(podSortComparator))
        // At most the top placement is returned, as a one-element subList view; an unknown
        // position or an all-failed list returns null, not an empty list.
        return if ((haveList?.size ?: 0) >= 1) {
            haveList?.subList(0, 1)
        } else haveList
    }
}
