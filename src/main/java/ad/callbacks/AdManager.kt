/*
 * Keeps lists of ad slots grouped by key, loads them from the configs in AdShowManager, and hands
 * callers the ready slot with the highest ecpm. loadAds fills adsByKey and starts each slot's
 * load. triggerKey resets slots that are not ready, at most once per 10 seconds per key. loadAd
 * picks a winner at once, or waits up to the timeout for slots to finish loading and then tries
 * once more without waiting. A loop started in init on the main dispatcher shares adsByKey and
 * resets ready slots that have been unused for over an hour.
 */
package ad.callbacks

import android.text.TextUtils
import ad.core.AdSlot
import ad.core.AdState
import app.ads.AdConfig2
import app.device.AdLog
import app.device.MmkvStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object AdManager {

    /**
     * Slots keyed by the ad-config key from AdShowManager.adConfigsByType, which matches
     * AdType.key when loadAdWithRetry looks them up; lists only grow here, with a slot added only
     * if no equal one is already present.
     */
    val adsByKey = mutableMapOf<String, MutableList<AdSlot>>()

    init {
        // 每 30 秒检查一次，就绪超过一小时的广告重新加载
        CoroutineScope(Dispatchers.Main).launch {
            while (true) {
                if (!isActive) break
                // The wait comes before the first scan, so the first check happens 30 seconds
                // after the object is first touched.
                delay(30 * 1000)
                adsByKey.forEach { (_, configs) ->
                    configs.forEach { slot ->
                        if (slot.ad?.isShowing != true) {
                            if (slot.isAdReady()) {
                                // 60 * 60 * 1000 = 3,600,000 ms; a slot created at t is reset on
                                // the first scan after t + 1 h, and createdAt is moved forward
                                // first so the same slot is not reset again on the next scan.
                                if (System.currentTimeMillis() - slot.createdAt > 60 * 60 * 1000) {
                                    slot.createdAt = System.currentTimeMillis()
                                    AdLog.debug(
                                        AdLog.TAG,
                                        OooOo00_2.OooO00o("", "", StringBuilder().append(slot.getUniqueKey()))
                                    )
                                    slot.reset()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun loadAds() {
        // 根据广告配置加载广告
        AdShowManager.adConfigsByType.forEach { (key, adConfigs) ->
            adConfigs.forEach { adConfig ->
                val nativeSlot = AdShowManager.nativeSlots[adConfig.business]
                // A config is used only when the native slot for its business already reports
                // ready; otherwise it is skipped and picked up on a later call.
                if (nativeSlot?.isReady() == true) {
                    val slot = AdSlot(adConfig)
                    if (!adsByKey.containsKey(key)) {
                        adsByKey[key] = mutableListOf()
                    }
                    // Duplicate check uses AdSlot equality, so calling loadAds repeatedly does not
                    // add or reload the same config twice.
                    val find = adsByKey[key]?.find { it == slot }
                    if (find == null) {
                        adsByKey[key]?.add(slot)
                        AdLog.debug(
                            AdLog.TAG,
                            OooOo00_2.OooO00o(
                                "", "",
                                StringBuilder()
                                    .append(OooO00o.OooO00o_2.OooO00o("", ""))
                                    .append(adConfig.type).append('-').append(adConfig.adPosition)
                            )
                        )
                        // 按广告类型取对应的广告实例
                        val slotNative = AdShowManager.nativeSlots[slot.config.business]
                        slot.ad = if (slotNative != null) {
                            // The config type's ordinal picks the matching factory method, so the
                            // order of the type enum must stay aligned with these five branches.
                            when (slot.config.type.ordinal) {
                                0 -> slotNative.firstTypeAd()
                                1 -> slotNative.secondTypeAd()
                                2 -> slotNative.thirdTypeAd()
                                3 -> slotNative.fourthTypeAd()
                                4 -> slotNative.fifthTypeAd()
                                else -> throw NoWhenBranchMatchedException()
                            }
                        } else {
                            null
                        }
                        if (slot.ad == null) {
                            AdLog.error(AdLog.TAG, OooO00o.OooO00o_2.OooO00o("", "") + slot.config)
                            // Leaves only this config's lambda, so the remaining configs are still
                            // processed; the slot stays in the list with no ad.
                            return@forEach
                        }
                        slot.ad?.loadAd(slot.config.adPosition, slot.stateListener)
                    }
                }
            }
        }
    }

    val lastShownAt = mutableMapOf<String, Long>()

    fun triggerKey(adKey: String) {
        // 间隔控制
        val last = lastShownAt[adKey] ?: 0L
        val now = System.currentTimeMillis()
        // Throttle per key: a key triggered at t and again at t + 5 s is ignored, while at t + 12
        // s it proceeds. A key seen for the first time uses 0 as its last time, so it always
        // passes.
        if (now - last < 10 * 1000) {
            AdLog.debug(
                AdLog.TAG,
                OooOo00_2.OooO00o("", "", OooO0OO_2.OooO00o("", "", StringBuilder(), adKey))
            )
            return
        }
        lastShownAt[adKey] = now
        adsByKey.forEach { (key, value) ->
            if (key == adKey) {
                value.forEach { ad ->
                    if (!ad.isAdReady()) {
                        // Slots that are still loading are left alone so a pending request is not
                        // restarted.
                        if (ad.ad?.state != AdState.LOADING) {
                            ad.reset()
                        }
                    }
                }
            }
        }

    }

    fun loadAd(type: AdType, timeout: Int, callback: (AdSlot?) -> Boolean) {
        loadAdWithRetry(type, timeout, callback, true)
    }

    fun getCandidates(type: AdType): List<AdSlot>? {
        val candidates: List<AdSlot>? = adsByKey[type.key]
            ?.filter { TextUtils.isEmpty(it.ad?.adUnit) }
        if (candidates.isNullOrEmpty()) return null
        val comparator = compareByDescending<AdSlot> { it.config.adPosition }
            .thenByDescending { it.config.business }
        val sorted1 = candidates.sortedWith(comparator)
        // 获取列表
        val sortedCandidates: List<AdSlot> = if (sorted1.size < 1) sorted1 else sorted1.subList(0, 1)
        return sortedCandidates
    }

    fun loadAdWithRetry(type: AdType, timeout: Int, callback: (AdSlot?) -> Boolean, needRetry: Boolean) {
        val lowLoad = adsByKey[type.key]
        val adStrategyManager = AdConfig2.strategyParams
        var raise = 2
        var open = false
        var adLimit = 100
        // Strategy values are used only when exactly three are given; otherwise the defaults stay:
        // off, threshold 2, limit 100.
        if (adStrategyManager.size == 3) {
            open = if (adStrategyManager[0].toInt() == 1) true else false
            raise = adStrategyManager[1].toInt()
            adLimit = adStrategyManager[2].toInt()
        }
        val type2Key = OooO00o.OooO00o_2.OooO00o("", "")
        val digitalPlacementCount = MmkvStorage.getDailyCount(type2Key)
        AdLog.debug(
            AdLog.TAG,
            OooO0o_2.OooO00o("", "", OooO_2.OooO00o("", "", StringBuilder(), digitalPlacementCount), raise)
        )
        var canShow = true

        // Ratio gate for reward ads. With params [1, 2, 50], a daily count of 4 (above 2) and a
        // reward count of 3, percent is 75, which is not below 50, so canShow becomes false.
        if (open && AdType.REWARD == type && digitalPlacementCount > raise) {
            val rewardCount = MmkvStorage.getDailyCount(OooO00o.OooO00o_2.OooO00o("", ""))
            val percent = if (digitalPlacementCount == 0) 0f else (rewardCount / digitalPlacementCount.toFloat()) * 100
            canShow = percent < adLimit
            AdLog.debug(
                AdLog.TAG,
                OooO_2.OooO00o(
                    "", "",
                    OooO_2.OooO00o(
                        "", "",
                        OooO_2.OooO00o("", "", StringBuilder(), digitalPlacementCount),
                        raise
                    ).append(OooO00o.OooO00o_2.OooO00o("", "")).append(percent),
                    adLimit
                ).append(OooO00o.OooO00o_2.OooO00o("", "")).append(canShow).toString()
            )
        }
        // 创建一个列表缓存候选广告
        val readyAds = mutableListOf<AdSlot>()
        // 如果 lowLoad 不为 null，将就绪的广告添加到 readyAds
        lowLoad?.forEach { ad ->
            if (ad.isAdReady()) {
                // canShow only filters ready slots whose lowercased requestId matches this value;
                // all other ready slots are always kept.
                if (OooO00o.OooO00o_2.OooO00o("", "") == ad.requestId.lowercase()) {
                    if (canShow) {
                        readyAds.add(ad)
                    }
                } else {
                    readyAds.add(ad)
                }
            }
        }
        // 如果 lowLoad 不为 null 且列表为空
        if (lowLoad != null && lowLoad.isEmpty()) {
            callback(null)
            return
        }

        // 对候选广告按 ecpm 降序排序
        val sortedAds = readyAds.sortedWith { a, b ->
            val ecpmA = a.ad?.ecpm ?: 0.0
            val ecpmB = b.ad?.ecpm ?: 0.0
            // Arguments are swapped to sort in descending order, and a missing ecpm counts as 0.0.
            // For example, ecpm values 1.5 and 3.0 sort as 3.0 first.
            ecpmB.compareTo(ecpmA)
        }

        sortedAds.forEach {
            AdLog.debug(
                AdLog.TAG,
                "${OooO00o.OooO00o_2.OooO00o("", "")}${it.config.adPosition}${OooO00o.OooO00o_2.OooO00o("", "")}${it.ad?.ecpm}"
            )
        }

        // 如果排序后的广告列表为空
        if (sortedAds.isEmpty()) {
            var isOverF = false
            // 如果需要重试且 timeout 大于 0
            if (needRetry && timeout > 0) {
                // 创建一个 Map 记录加载完成的广告
                val unLoadedAds = mutableMapOf<String, Boolean>()
                // 创建异步计时器
                val scope = CoroutineScope(Dispatchers.Main)
                val job = scope.launch {
                    // The timeout is in seconds; a timeout of 5 waits 5000 ms.
                    delay(timeout * 1000L)
                    AdLog.debug(
                        AdLog.TAG,
                        OooO00o.OooO00o_2.OooO00o("", "") + timeout +
                            OooO00o.OooO00o_2.OooO00o("", "") + unLoadedAds.entries.size
                    )
                    // Set before deciding, so loader callbacks that arrive later are ignored and
                    // cannot start a second retry.
                    isOverF = true
                    if (unLoadedAds.entries.isNotEmpty()) {
                        // Retries with needRetry false, so the second pass answers at once with
                        // the best slot or null and never waits again.
                        loadAdWithRetry(type, timeout, callback, false)
                    } else {
                        callback(null)
                    }
                }
                // 为每个广告设置加载监听器
                lowLoad?.forEach { ad ->
                    ad.loader = { success ->
                        if (!isOverF) {
                            // Records a finish for this position whether the load succeeded or
                            // not; the lambda always returns true.
                            unLoadedAds[ad.config.adPosition] = true
                            // 检查是否所有广告都已加载
                            if (lowLoad.size == unLoadedAds.entries.size) {
                                // 所有广告加载完毕且未给出广告
                                // 取消异步计时器并重试加载
                                job.cancel()
                                // Once every slot in the list has reported, the timer is cancelled
                                // and the single retry runs early.
                                loadAdWithRetry(type, timeout, callback, false)
                            }
                        }
                        true
                    }
                }
            } else {
                callback(null)
            }
        } else {
            // 移除非最大 ecpm 的广告的监听器
            lowLoad?.forEach {
                // Only the winner keeps its loader; every other slot has its loader cleared so
                // earlier wait logic cannot act on it.
                if (it != sortedAds[0]) {
                    it.loader = null
                }
            }
            callback(sortedAds[0])
        }

    }


}
