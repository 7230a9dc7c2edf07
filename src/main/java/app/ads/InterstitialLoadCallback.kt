/*
 * Receives the SDK's interstitial load result and writes it into the provider. Both paths cancel
 * the provider's timer and report the seconds elapsed since load stamped expireTime. Success
 * stores the ad, marks LOADED and resolves the adapter name, while failure clears the ad and
 * returns to IDLE.
 */
package app.ads

import ad.display.AdLoader2
import ad.display.AdState
import app.device.AppLogger
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class InterstitialLoadCallback(private val provider: InterstitialAdProvider) :
    InterstitialAdLoadCallback() {

  override fun onAdLoaded(interstitial: InterstitialAd) {
    provider.interstitialAd = interstitial
    provider.cancelTimer()
    provider.updateLoadState(AdState.LOADED)
    // The ad was just stored above, so its response info is read from it; a missing adapter class
    // name is passed on as an empty string.
    provider.adapterName =
        AdRevenueReporter.mapNetworkName(
            provider.interstitialAd?.responseInfo?.mediationAdapterClassName ?: "")
    provider.callback?.reportAdLoaded(
        provider.adapterName,
        AdLoader2.toSeconds(System.currentTimeMillis() - provider.expireTime))
  }

  override fun onAdFailedToLoad(error: LoadAdError) {
    AppLogger.logDebug(AppLogger.TAG, error.message)
    provider.interstitialAd = null
    provider.cancelTimer()
    provider.updateLoadState(AdState.IDLE)
    provider.callback?.reportAdStep(
        error.message,
        error.code,
        AdLoader2.toSeconds(System.currentTimeMillis() - provider.expireTime))
  }
}
