/*
 * Logs, then invokes AdTasks.SendAckRequest for the given order on Dispatchers.IO, suspending the
 * caller until that call returns.
 */
package ad.show

import app.strategy.AdTasks
import app.util.Logs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在 IO 线程中为指定订单发送请求
 */
class ResponseDispatcher(private val orderId: String) {
    suspend fun dispatch() {
        Logs.logDebug(StringDecoder.decode("", ""))
        withContext(Dispatchers.IO) {
            AdTasks.SendAckRequest(orderId)
        }
    }
}
