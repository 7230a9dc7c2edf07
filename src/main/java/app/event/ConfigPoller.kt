/*
 * Fetches the event-reporting config for the configured app id in up to two attempts. On success
 * it stores the report config on EventReporter and starts an upload of stored events in the
 * background. A non-success result, a non-200 code or an exception is logged and followed by a
 * linear backoff before the next try. A blank app id ends the call at once without retrying.
 */
package app.event

import ad.show.LogFormatter
import app.strategy.JsonPostRequestTask
import app.strategy.SdkConfigHolder
import app.device.AppLogger
import strings.StringDecoder
import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.EventInitVo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

suspend fun ConfigPoller() {
    repeat(2) { attempt ->
        try {
            val appId = SdkConfigHolder.getSdkAppId()
            if (appId.isNullOrBlank()) {
                AppLogger.logError(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
                // Non-local return from the inline repeat lambda, so no retry or backoff follows.
                return
            }

            val params = mutableMapOf<String, Any?>(
                 StringDecoder.decode("", "") to  appId
            )

            // The blocking request runs on the IO dispatcher, keeping the caller's context free.
            val result = withContext(Dispatchers.IO) {
                JsonPostRequestTask(params,
                    StringDecoder.decode("", ""), EventInitVo::class.java).execute()
            }

            // Both the Success wrapper and a body code of 200 are needed; anything else falls
            // through to the error log and a retry.
            if (result is ApiResult.Success && result.data.code == 200) {
                val eventInit = result.data
                // 保存配置
                EventReporter.reportConfig = eventInit.data?.reportConfig

                AppLogger.logDebug(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + result.data
                )

                // 配置就绪立即上传日志
                EventReporter.scope.launch {
                    // Launched on EventReporter.scope, so this function returns without waiting;
                    // the mutex serializes this upload with any other holder of the lock.
                    EventReporter.mutex.withLock {
                        try {
                            // Upload failures are caught inside the lock, so they are logged and
                            // do not propagate into the scope.
                            EventReporter.loadAndUpload()
                        } catch (e: Exception) {
                            AppLogger.logError(
                                StringDecoder.decode("", ""),
                                StringDecoder.decode("", "")
                            )
                        }
                    }
                }
                return // 成功则退出重试
            }

            AppLogger.logError(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
        } catch (e: Exception) {
            AppLogger.logError(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
        }

        // 线性退避
        delay(1000L * (attempt + 1))
    }
    // Reached only after both attempts fail, after backoffs of 1000 ms (attempt 0) and 2000 ms
    // (attempt 1).
    AppLogger.logError(
        StringDecoder.decode("", ""),
        LogFormatter.appendDecoded("", "", StringBuilder(), 2).append(
            StringDecoder.decode("", "")
        ).toString()
    )
}
