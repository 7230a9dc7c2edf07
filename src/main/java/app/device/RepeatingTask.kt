/*
 * Pairs an action with a fixed 30 s period, its job handle and the last run's duration.
 */
package app.device

import kotlinx.coroutines.Job

class RepeatingTask(
    val action: () -> Unit
) {
    val intervalMillis: Long = 30000L
    var job: Job? = null
    var elapsedMillis: Long = 0
}
