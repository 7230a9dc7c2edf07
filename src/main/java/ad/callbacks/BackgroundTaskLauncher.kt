/*
 * Logs, then constructs an AckSender for the given application id on the IO dispatcher, suspending
 * the caller until that construction returns.
 */
package ad.callbacks

import app.ads.AckSender
import app.device.Utils.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import strings.StringDecoder

internal suspend fun launchBackgroundTask(applicationId: String) {
    AppLogger.d(StringDecoder.decode("", ""))
    withContext(Dispatchers.IO) {
        AckSender(applicationId)
    }
}
