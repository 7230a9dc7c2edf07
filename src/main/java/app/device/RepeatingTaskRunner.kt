/*
 * Calls task.action repeatedly until the scope is cancelled, keeping run starts about one interval
 * apart.
 */
package app.device

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.RepeatingTaskRunner(
    task: RepeatingTask,
) {
    while (isActive) {
        val adjustedDelay = task.intervalMillis - task.elapsedMillis
        // Example: a 1200 ms run gives a 28800 ms wait. A run over 30000 ms makes the wait
        // negative, and delay then returns at once.
        delay(adjustedDelay)
        val startTime = System.currentTimeMillis()
        task.action()
        task.elapsedMillis = System.currentTimeMillis() - startTime
    }
}
