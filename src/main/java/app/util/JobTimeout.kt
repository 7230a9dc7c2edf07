package app.util

import kotlinx.coroutines.Job

/**
 * Container for a coroutine [Job] with timeout tracking.
 *
 * @param callback Callback kept for use when the operation times out.
 */
class JobTimeout(
    callback: () -> Unit
) {
    /** Active coroutine job, or null if no operation is in progress. */
    var job: Job? = null

    /** Elapsed time in milliseconds. */
    var elapsedMillis: Long = 0

    /** Fixed timeout threshold: 30 seconds. */
    val timeoutMillis = 30_000L

    val callback: () -> Unit = callback
}
