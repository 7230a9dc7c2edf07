/*
 * Lets at most one SessionLogin upload run at a time. The flag is claimed here and released by
 * SessionLogin.login in its finally block.
 */
package auth.session

import app.device.AppLogger
import strings.StringDecoder
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object LoginGate {

    // Set while a login upload is in progress so only one runs at a time.
    val running = AtomicBoolean(false)

    fun startGuarded(token: String) {
        if (running.get()) {
            AppLogger.logDebugWithTag(
                AppLogger.tag,
                StringDecoder.decode("", "")
            )
            return
        }

        // compareAndSet closes the gap after the check above, so two callers racing past that
        // check cannot both launch an upload.
        if (!running.compareAndSet(false, true)) {
            AppLogger.logDebugWithTag(
                AppLogger.tag,
                StringDecoder.decode("", "")
            )
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            SessionLogin(token).login()
        }
    }
}
