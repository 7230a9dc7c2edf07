package app.ads

import ad.display.AdState
import app.device.AppLogger
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class InterstitialLoadCallback(private val provider: InterstitialAdProvider) :
    InterstitialAdLoadCallback() {

  override fun onAdLoaded(interstitial: InterstitialAd) {
    provider.interstitialAd = interstitial
    provider.releaseAd()
    provider.setLoadState(AdState.LOADED)
    provider.adapterName =
        AdRevenueReporter.mapNetworkName(
            provider.interstitialAd?.responseInfo?.mediationAdapterClassName ?: "")
    provider.listener?.reportAdLoaded(
        provider.adapterName,
        provider.getAdCacheTimeSecond(System.currentTimeMillis() - provider.requestStartTime))
  }

  override fun onAdFailedToLoad(error: LoadAdError) {
    AppLogger.logDebug(AppLogger.TAG, error.message)
    provider.interstitialAd = null
    provider.releaseAd()
    provider.setLoadState(AdState.IDLE)
    provider.listener?.reportAdStep(
        error.message,
        error.code,
        provider.getAdCacheTimeSecond(System.currentTimeMillis() - provider.requestStartTime))
  }
}
