/*
 * Drives periodic uploads. It first waits one period, then on each tick launches
 * EventReporter.loadAndUpload on EventReporter's scope under its mutex, so ticks that overlap
 * upload one at a time. The period is periodSeconds, or 30 seconds when the config or that value
 * is missing.
 */
package app.event

import app.device.AppLogger
import com.evlaLin.mediation.sdk.bean.ReportConfig
import strings.StringDecoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

class ReportLoop {
    suspend fun start(scope: CoroutineScope) {
        if (!scope.isActive) return
        delay((EventReporter.reportConfig?.periodSeconds?:30) * 1000L)

        while (true) {
            val now = System.currentTimeMillis()
            // Uploads only when the last success is more than one period old; with a 30-second
            // period, a success 31 s ago triggers a launch and one 29 s ago skips this tick.
            if (now - EventReporter.lastSuccessTime > (EventReporter.reportConfig?.periodSeconds ?: 30) *1000L) {
                EventReporter.scope.launch {
                    EventReporter.mutex.withLock {
                        try {
                            EventReporter.loadAndUpload()
                        } catch (e: Exception) {
                            AppLogger.logError(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                        }
                    }
                }
            }

            if (!scope.isActive) return
            delay((EventReporter.reportConfig?.periodSeconds?:30) * 1000L)
        }
    }
}
