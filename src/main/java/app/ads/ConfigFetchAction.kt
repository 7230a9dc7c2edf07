/*
 * Runs the AdEventReporter call for the given map, a decoded path and the AdStrategyConfigList
 * class on the IO dispatcher, and returns its result.
 */
package app.ads

import com.evlaLin.mediation.sdk.bean.AdStrategyConfigList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchConfig(bytes: Map<String, Any?>): AdStrategyConfigList? {
    // 读取但未使用
    val enabled = JsonHolder.enabled
    val path = StringDecoder.StringPool.decode("", "")
    // The caller suspends here while the work runs on an IO thread.
    return withContext(Dispatchers.IO) {
        AdEventReporter(bytes, path, AdStrategyConfigList::class.java)
    }
}
