/*
 * Relays Google Mobile Ads events for a native ad to the tracker and to the NativeAdHolder. Load
 * results update the holder's timer, state and adapter name and report the seconds since its
 * expireTime. An impression starts the holder's refresh and schedules a revenue report one second
 * later on the main thread, tagged with the ad unit id given at construction.
 */
package app.ads

import ad.display.AdEventTracker
import ad.display.AdLoader2
import ad.display.AdState
import strings.StringDecoder
import app.util.ThreadUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import java.util.UUID

internal class NativeAdLoadListener(
    private val listener: AdEventTracker?,
    private val adHolder: NativeAdHolder,
    private val adUnitId: String
) : AdListener() {

  override fun onAdImpression() {
    // Revenue is reported one second after the impression.
    ThreadUtils.mainHandler.postDelayed({ reportImpression(listener, adHolder, adUnitId) }, 1_000L)
    // The refresh starts right away, before the delayed revenue report runs.
    adHolder.startRefresh()
  }

  override fun onAdFailedToLoad(error: LoadAdError) {
    adHolder.cancelTimer()
    adHolder.updateLoadState(AdState.IDLE)
    listener?.reportAdStep(
        error.message,
        error.code,
        AdLoader2.toSeconds(System.currentTimeMillis() - adHolder.expireTime))
  }

  override fun onAdLoaded() {
    adHolder.cancelTimer()
    adHolder.updateLoadState(AdState.LOADED)
    adHolder.adapterName =
        AdRevenueReporter.mapNetworkName(
            adHolder.pendingAd?.responseInfo?.mediationAdapterClassName
                ?: "")
    listener?.reportAdLoaded(
        adHolder.adapterName,
        AdLoader2.toSeconds(System.currentTimeMillis() - adHolder.expireTime))
  }

  override fun onAdClicked() {
    // Clicks go to the tracker's reportImpression with the holder's current fields, as on the
    // interstitial path.
    listener?.reportImpression(adHolder.errorMessage, adHolder.adapterName, adHolder.bidPrice)
  }

  /**
   * Open and close events are ignored and change no state.
   */
  override fun onAdOpened() {}

  override fun onAdClosed() {}

  companion object {
    private fun reportImpression(
        listener: AdEventTracker?,
        adHolder: NativeAdHolder,
        adUnitId: String
    ) {
      // Uses the adUnitId fixed at construction and a new random UUID for each report.
      listener?.reportAdRevenue(
          adHolder.errorMessage,
          adHolder.adapterName,
          adHolder.bidPrice,
          StringDecoder.decode("", ""),
          adUnitId,
          UUID.randomUUID().toString())
    }
  }
}
