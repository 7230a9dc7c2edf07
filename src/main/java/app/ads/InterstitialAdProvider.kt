package app.ads

import ad.display.AdEventTracker
import ad.display.AdState
import ad.display.InterstitialAdBase
import ad.show.SdkCore
import strings.StringDecoder
import app.device.AppLogger
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class InterstitialAdProvider : InterstitialAdBase() {

  var interstitialAd: InterstitialAd? = null
  var adapterName = ""

  override val isLoaded: Boolean
    get() = interstitialAd != null

  override fun load(placement: String, listener: AdEventTracker?) {
    pendingAdId = placement
    this.listener = listener
    if (state == AdState.LOADING) {
      AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
      return
    }
    resetForLoad()
    setLoadState(AdState.LOADING)
    requestStartTime = System.currentTimeMillis()
    val activity = SdkCore.currentActivityRef.get()
    if (activity != null) {
      InterstitialAd.load(
          activity,
          placement,
          AdRequest.Builder().build(),
          InterstitialLoadCallback(this))
      listener?.reportAdRequest()
    } else {
      releaseAd()
      setLoadState(AdState.IDLE)
      val err = AdErrorCode.fromCode(30000001)
      this.listener?.reportAdStep(err.message, err.code, 0)
    }
  }

  override fun show(placement: String) {
    beginShow(placement)
    SdkCore.application
    val activity = SdkCore.currentActivityRef.get()
    if (!isLoaded || activity == null) {
      listener?.reportAdError(this.placement, AdErrorCode.fromCode(10000003))
      return
    }
    interstitialAd?.setOnPaidEventListener { value -> handlePaidEvent(this, value) }
    interstitialAd?.setFullScreenContentCallback(InterstitialFullScreenCallback(this))
    interstitialAd?.show(activity)
  }

  companion object {
    private fun handlePaidEvent(provider: InterstitialAdProvider, value: AdValue) {
      provider.revenue = value.getValueMicros() / 1000000.0
      AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", "") + provider.revenue)
      AdRevenueReporter.logAdValue(value)
    }
  }
}
