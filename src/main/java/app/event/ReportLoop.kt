package app.event

import com.evlaLin.mediation.sdk.bean.ReportConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ReportLoop {
    suspend fun start(scope: CoroutineScope) {
        if (!scope.isActive) return
        delay((EventReporter.reportConfig?.periodSeconds?:30) * 1000L)

        while (true) {
            val now = System.currentTimeMillis()
            if (now - EventReporter.lastSuccessTime > (EventReporter.reportConfig?.periodSeconds ?: 30) *1000L) {
                EventReporter.scope.launch { ReportBatch().start() }
            }

            if (!scope.isActive) return
            delay((EventReporter.reportConfig?.periodSeconds?:30) * 1000L)
        }
    }
}
