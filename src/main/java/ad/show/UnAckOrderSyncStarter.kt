/*
 * Logs, then invokes AdTasks.UnAckOrderSyncJob on Dispatchers.IO, so start suspends the caller
 * until that call returns.
 */
package ad.show

import app.strategy.AdTasks
import app.util.Logs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 未确认订单同步任务启动器
 */
class UnAckOrderSyncStarter {
    suspend fun start() {
        Logs.logDebug(StringDecoder.decode("", ""))
        withContext(Dispatchers.IO) {
            AdTasks.UnAckOrderSyncJob()
        }
    }
}
