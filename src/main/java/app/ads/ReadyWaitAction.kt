/*
 * Waits until CountMessageFormatter.finished is set or ten seconds pass, then logs the elapsed
 * seconds, calls the callback with true and clears loading.
 */
package app.ads

import app.log.Logger
import kotlinx.coroutines.delay

suspend fun waitUntilReady() {
    val startTime = System.currentTimeMillis()
    // 设置超时时间为10秒
    val timeout = 10000L  // 10秒转换为毫秒

    while (!CountMessageFormatter.finished && (System.currentTimeMillis() - startTime) < timeout) {
        delay(500)  // 每500毫秒检查一次是否完成
    }

    // 计算并输出加载时间
    val loadTime = System.currentTimeMillis() - startTime
    // The division keeps whole seconds only, so 10499 ms is logged as 10.
    Logger.log(
        Logger.TAG,
        StringDecoder.StringPool.decode("",""
        ) + "${loadTime / 1000}" + ""
    )

    // It also passes true when the wait timed out.
    CountMessageFormatter.callback?.invoke(true)
    CountMessageFormatter.loading = false
}
