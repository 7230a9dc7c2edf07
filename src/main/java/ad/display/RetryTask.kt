/*
 * Schedules a delayed reload for an AdPlacement and counts attempts in the owner's status field.
 */
package ad.display

import ad.show.MessageFormatter
import app.util.EventLogger
import strings.StringDecoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay

// Waits 3^attempt seconds (at most 60) before reloading; gives up once the attempt count exceeds 2
class RetryTask(val owner: AdPlacement) {
    suspend fun run() {
        owner.status++
        if (owner.status > 2) {
            EventLogger.logDebug(EventLogger.TAG, MessageFormatter.format("", "",
                StringBuilder().append(owner.buildKey())))
            return
        }
        // The first run raises status to 1 and waits 3 s, the second raises it to 2 and waits 9 s,
        // and the third reaches 3 and returns.
        val exp = Math.pow(3.0, owner.status.toDouble()).toInt()
        val sec = minOf(exp, 60)
        val ms = TimeUnit.SECONDS.toMillis(sec.toLong())
        delay(ms)
        // The reload is skipped when the owner reports its loader ready, and also when loader is
        // null.
        if (!owner.isLoaderReady) {
            EventLogger.logDebug(EventLogger.TAG, MessageFormatter.format("", "",
                StringBuilder().append(owner.buildKey())
                    .append(StringDecoder.decode("", "")).append(owner.status)))
            owner.loader?.retryLoad()
        }
    }
}
