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
    provider.releaseAd()
    // Revenue is reported one second after the impression.
    ThreadUtils.mainHandler.postDelayed({ reportImpression(provider) }, 1_000L)
  }

  override fun onAdClicked() {
    provider.listener?.reportImpression(
        provider.placement, provider.adapterName, provider.revenue)
  }

  override fun onAdDismissedFullScreenContent() {
    provider.interstitialAd = null
    provider.releaseAd()
    provider.setLoadState(AdState.IDLE)
    provider.listener?.reportAdClosed(provider.placement, true)
  }

  override fun onAdFailedToShowFullScreenContent(error: AdError) {
    provider.interstitialAd = null
    provider.releaseAd()
    provider.setLoadState(AdState.IDLE)
    provider.listener?.reportAdError(
        provider.placement,
        AdErrorCode.create(
            10000001,
            StringDecoder.decode("", "") + error.code + StringDecoder.decode("", "") +
                error.message + ""))
  }

  companion object {
    private fun reportImpression(provider: InterstitialAdProvider) {
      provider.listener?.reportAdRevenue(
          provider.placement,
          provider.adapterName,
          provider.revenue,
          StringDecoder.decode("", ""),
          provider.pendingAdId ?: StringDecoder.decode("", ""),
          UUID.randomUUID().toString())
    }
  }
}
