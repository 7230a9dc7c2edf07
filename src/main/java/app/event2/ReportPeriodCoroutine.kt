/*
 * Loops while the given scope is active, sleeping one report period each pass (config
 * periodSeconds, default 30). If the last send is older than that period, it launches a flush
 * under sendMutex in AppScope.
 */
package app.event2

import app.device.AppLogger
import app.util.StringDecoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import scope.AppScope

internal class ReportPeriodCoroutine {
	suspend fun run(scope: CoroutineScope) {
		while (scope.isActive) {
			val period = (EventUploader.INSTANCE.config?.periodSeconds ?: 30).toLong()
			delay(period * 1000)

			// 基于上次发送时间的兜底检查
			if (System.currentTimeMillis() - EventUploader.INSTANCE.lastSendTime > (EventUploader.INSTANCE.config?.periodSeconds ?: 30) * 1000L) {
				AppScope.scope.launch {
					EventUploader.INSTANCE.sendMutex.withLock {
						try {
							EventUploader.INSTANCE.flushPendingEvents()
						} catch (e: Exception) {
							AppLogger.logErrorWithTag(
								StringDecoder.decode("", ""),
								StringDecoder.decode("", "")
							)
						}
					}
				}
			}
		}
	}
}
