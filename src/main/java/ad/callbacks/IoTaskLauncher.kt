/*
 * Logs, then constructs an UnAckOrderRequester on the IO dispatcher, suspending the caller until
 * that returns.
 */
package ad.callbacks

import app.ads.UnAckOrderRequester
import app.device.Utils.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import strings.StringDecoder

internal suspend fun launchIoTask() {
    AppLogger.d(StringDecoder.decode("", ""))
    withContext(Dispatchers.IO) {
        UnAckOrderRequester()
    }
}
