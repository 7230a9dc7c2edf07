/*
 * Loads a Google Mobile Ads interstitial for a placement id, and onLoadFailed shows the held ad in
 * the current activity. load records the placement and listener, sets the state to LOADING and
 * passes an InterstitialLoadCallback to the SDK, which stores the loaded ad back into
 * interstitialAd. Showing attaches an InterstitialFullScreenCallback and a paid-event handler, and
 * both read and write this provider's fields.
 */
package app.ads

import ad.display.AdEventTracker
import ad.display.AdState
import ad.display.AdLoader2
import ad.show.SdkCore
import strings.StringDecoder
import app.device.AppLogger
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class InterstitialAdProvider : AdLoader2() {

  /**
   * InterstitialLoadCallback sets this on success; it is cleared to null on load failure,
   * dismissal or show failure.
   */
  var interstitialAd: InterstitialAd? = null
  var adapterName = ""

  /**
   * True only while an ad is held; onLoadFailed checks it before showing.
   */
  override fun isLoading(): Boolean = interstitialAd != null

  override fun load(placement: String, listener: AdEventTracker?) {
    pendingAdId = placement
    this.callback = listener
    // A second call during a pending request only logs and returns, but the placement and listener
    // have already been replaced, so the pending result reaches the newest listener.
    if (loadState == AdState.LOADING) {
      AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
      return
    }
    loadInBackground()
    updateLoadState(AdState.LOADING)
    // Marks when the request started; the load callbacks subtract this from the current time and
    // pass the difference to toSeconds.
    expireTime = System.currentTimeMillis()
    val activity = SdkCore.currentActivityRef.get()
    if (activity != null) {
      InterstitialAd.load(
          activity,
          placement,
          AdRequest.Builder().build(),
          InterstitialLoadCallback(this))
      listener?.reportAdRequest()
    } else {
      cancelTimer()
      updateLoadState(AdState.IDLE)
      val err = AdErrorCode.fromCode(30000001)
      this.callback?.reportAdStep(err.message, err.code, 0)
    }
  }

  override fun onLoadFailed(placement: String) {
    updateErrorMessage(placement)
    SdkCore.application
    val activity = SdkCore.currentActivityRef.get()
    // With no held ad or no activity, the listener gets error 10000003 and nothing is shown.
    if (!isLoading() || activity == null) {
      callback?.reportAdError(errorMessage, AdErrorCode.fromCode(10000003))
      return
    }
    // Both listeners are attached before show so that events from this display reach this
    // provider.
    interstitialAd?.setOnPaidEventListener { value -> handlePaidEvent(this, value) }
    interstitialAd?.setFullScreenContentCallback(InterstitialFullScreenCallback(this))
    interstitialAd?.show(activity)
  }

  companion object {
    private fun handlePaidEvent(provider: InterstitialAdProvider, value: AdValue) {
      // Converts micros to currency units, so 1,500,000 micros becomes 1.5.
      provider.bidPrice = value.getValueMicros() / 1000000.0
      AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", "") + provider.bidPrice)
      AdRevenueReporter.logAdValue(value)
      ad.revenue.AdRevenueReporter.reportAdValue(StringDecoder.decode("", ""), provider.pendingAdId ?: "", value,
          provider.interstitialAd?.responseInfo?.loadedAdapterResponseInfo, provider.interstitialAd?.responseInfo?.responseExtras)
    }
  }
}
