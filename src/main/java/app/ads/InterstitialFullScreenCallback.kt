/*
 * Turns the full-screen events of a shown interstitial into calls on the provider's listener.
 * Dismissal and show failure both drop the held ad, cancel the timer and return the provider to
 * IDLE, so a new load can start. An impression schedules a revenue report one second later on the
 * main thread.
 */
package app.ads

import ad.display.AdState
import strings.StringDecoder
import app.util.ThreadUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import java.util.UUID

internal class InterstitialFullScreenCallback(
    private val provider: InterstitialAdProvider
) : FullScreenContentCallback() {

  override fun onAdImpression() {
    provider.cancelTimer()
    // Revenue is reported one second after the impression.
    ThreadUtils.mainHandler.postDelayed({ reportImpression(provider) }, 1_000L)
  }

  override fun onAdClicked() {
    // A click is passed to the listener's reportImpression with the provider's error message,
    // adapter name and price.
    provider.callback?.reportImpression(
        provider.errorMessage, provider.adapterName, provider.bidPrice)
  }

  override fun onAdDismissedFullScreenContent() {
    provider.interstitialAd = null
    provider.cancelTimer()
    provider.updateLoadState(AdState.IDLE)
    provider.callback?.reportAdClosed(provider.errorMessage, true)
  }

  override fun onAdFailedToShowFullScreenContent(error: AdError) {
    provider.interstitialAd = null
    provider.cancelTimer()
    provider.updateLoadState(AdState.IDLE)
    // The listener gets code 10000001 with a message built from the SDK error's code and message.
    provider.callback?.reportAdError(
        provider.errorMessage,
        AdErrorCode.create(
            10000001,
            StringDecoder.decode("", "") + error.code + StringDecoder.decode("", "") +
                error.message + ""))
  }

  companion object {
    /**
     * Runs after the delay, so bidPrice holds whatever the paid-event handler has set by then;
     * each report carries a new random UUID.
     */
    private fun reportImpression(provider: InterstitialAdProvider) {
      provider.callback?.reportAdRevenue(
          provider.errorMessage,
          provider.adapterName,
          provider.bidPrice,
          StringDecoder.decode("", ""),
          provider.pendingAdId ?: StringDecoder.decode("", ""),
          UUID.randomUUID().toString())
    }
  }
}
