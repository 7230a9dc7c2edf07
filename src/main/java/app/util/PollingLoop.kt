package app.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.pollingLoop(timer: JobTimeout) {
    while (isActive) {
        delay(timer.timeoutMillis - timer.elapsedMillis)
        // Time spent in the callback is taken off the next delay
        val start = System.currentTimeMillis()
        timer.callback()
        timer.elapsedMillis = System.currentTimeMillis() - start
    }
}
