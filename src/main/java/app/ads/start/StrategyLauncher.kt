/*
 * Launches the token upload for an endpoint on the main dispatcher, but only if the running flag
 * was not already set.
 */
package app.ads.start

import strings.StringDecoder
import app.device.AppLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object StrategyLauncher {
    val running = AtomicBoolean(false)

    fun start(endpoint: String) {
        if (running.get()) {
            AppLogger.logDebug(
                AppLogger.TAG,
                StringDecoder.decode("", "")
            )
            return
        }

        // Two callers can both pass the read above; only the one whose compare-and-set wins goes
        // on.
        if (!running.compareAndSet(false, true)) {
            AppLogger.logDebug(
                AppLogger.TAG,
                StringDecoder.decode("", "")
            )
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            UploadTokenAction.execute(endpoint)
        }
    }
}
