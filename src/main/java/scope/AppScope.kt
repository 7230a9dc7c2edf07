package scope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Holds a shared CoroutineScope.
 */
object AppScope {
    /**
     * Shared CoroutineScope running on Dispatchers.IO.
     * SupervisorJob ensures that a failure in one child coroutine does not cancel others.
     */
    @JvmField
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
}
