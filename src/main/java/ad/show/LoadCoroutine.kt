package ad.show

import strings.StringDecoder
import app.device.AppLogger
import kotlinx.coroutines.delay

/** Waits three seconds, logs, then reloads the interstitial for the placement. */
suspend fun loadCoroutine(placementId: String) {
    delay(3000L)
    AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
    InterstitialManager.loadInterstitial(placementId, true)
}
