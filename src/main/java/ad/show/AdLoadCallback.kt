/*
 * Marks one placement as finished and, once every placement in the waited-on list has finished,
 * cancels the timeout job and re-runs the request without waiting.
 */
package ad.show

import ad.display.AdPlacement
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

/**
 * 广告加载完成回调处理
 * Ad load callback handling
 */
class AdLoadCallback(
    private val done: Ref.BooleanRef,
    private val completed: LinkedHashMap<String, Boolean>,
    private val item: AdPlacement,
    private val items: MutableList<AdPlacement>,
    private val job: Job,
    private val type: PlacementType,
    private val position: Int,
    private val onResult: ((AdPlacement?) -> Boolean)
) : Function1<Boolean, Boolean> {
    override fun invoke(isSuccess: Boolean): Boolean {
        // done is set by the timeout job, after which nothing changes; completion counts per
        // adPosition whatever isSuccess is, so placements sharing a position count once.
        if (!done.element) {
            completed[item.config.adPosition] = true
            // 所有广告都已加载完成时提前结束等待 Stop waiting once every ad has finished loading
            if (items.size == completed.entries.size) {
                job.cancel()
                AdPool.requestAdInternal(type, position, onResult, useOptimization = false)
            }
        }
        return true
    }
}
