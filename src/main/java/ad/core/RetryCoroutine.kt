/*
 * Performs one delayed retry for an ad slot: each call bumps the slot's loadState, gives up with a
 * log entry once it exceeds 2, and otherwise waits before reloading the slot's ad if it is still
 * not ready.
 */
package ad.core

import ad.callbacks.StringBuilderResolver
import app.device.AppLogger
import kotlinx.coroutines.delay
import strings.StringDecoder
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

suspend fun retryCoroutine(slot: AdSlot) {
    slot.loadState += 1

    if (slot.loadState > 2) {
        AppLogger.logDebugWithTag(
            AppLogger.tag,
            StringBuilderResolver.resolve("", "", StringBuilder().append(slot.getUniqueKey()))
        )
    } else {

        // Waits 3^loadState seconds, capped at 60, so the first retry waits 3 s and the second 9
        // s.
        val delayInSeconds = min(3.0.pow(slot.loadState.toDouble()).toInt(), 60)
        val delayInMillis = TimeUnit.SECONDS.toMillis(delayInSeconds.toLong())

        delay(delayInMillis)

        if (!slot.isAdReady()) {
            AppLogger.logDebugWithTag(
                AppLogger.tag,
                StringBuilderResolver.resolve(
                    "", "",
                    StringBuilder().append(slot.getUniqueKey())
                        .append(StringDecoder.decode("", "")).append(slot.loadState)
                )
            )
            slot.ad?.reload()

        }
    }


}
