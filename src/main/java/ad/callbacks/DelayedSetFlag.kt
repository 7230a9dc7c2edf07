package ad.callbacks

import app.device.AppLogger
import app.strings.StringDecoder
import kotlinx.coroutines.delay

suspend fun delayedSetFlag(countryCode: String) {
    delay(3000L)
    AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
    AdShowManager.showSplash(countryCode, true)
}
