/*
 * Polls every half second until the strategy manager's debug flag turns on or ten seconds pass,
 * then logs the wait and invokes the stored strategy callback.
 */
package app.strategy

import app.device.AppLogger
import kotlinx.coroutines.delay

object InitWaitTask {
    suspend fun run() {
        val startTime = System.currentTimeMillis()
        val timeout = 10_000L // 10 seconds

        while (!AdStrategyManager.debugEnabled &&
            System.currentTimeMillis() - startTime < timeout
        ) {
            delay(500)
        }

        // Integer division truncates, so a 9,999 ms wait logs as 9 seconds.
        val finalTime = System.currentTimeMillis() - startTime
        AppLogger.logDebug(
            AppLogger.TAG,
            StringDecoder.decode("", "") + finalTime / 1000 + ""
        )

        // Call AdStrategyManager.strategyStore(true)
        AdStrategyManager.strategyStore?.invoke(true)
        AdStrategyManager.dirty = false
    }
}
