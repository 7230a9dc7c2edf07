/*
 * Reacts to what happens while the loaded interstitial is on screen, writing back into the shared
 * InterstitialAdWrapper. Dismissal or a show failure clears the ad and sets IDLE, so isLoaded()
 * turns false and another load is needed before the next show(). Impressions and clicks report to
 * the wrapper's listener with the adapterName and floorPrice stored earlier by the load and
 * paid-event paths.
 */
package ads

import ad.core.TimerState
import ad.text.DataMapper
import app.device.AppExecutor
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import java.util.UUID

/**
 * Handles fullscreen content callbacks for the interstitial ad lifecycle
 * (dismissal, failure, impression, click).
 */
internal class InterstitialShowCallback(
    private val adWrapper: InterstitialAdWrapper
) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        adWrapper.interstitialAd = null
        adWrapper.timer?.cancel()
        adWrapper.setState(TimerState.IDLE)
        // Every dismissal is reported with isCancelled set to true.
        adWrapper.listener?.onAdFinished(adWrapper.adUnitId, isCancelled = true)
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        adWrapper.interstitialAd = null
        adWrapper.timer?.cancel()
        adWrapper.setState(TimerState.IDLE)
        // The message joins DataMapper text with the SDK error code and error message.
        val errMsg = buildString {
            append(DataMapper.parseJson(data = "", decryptionKey = ""))
            append(error.code)
            append(DataMapper.parseJson(data = "", decryptionKey = ""))
            append(error.message)
            append("")
        }
        adWrapper.listener?.onAdError(
            slotId = adWrapper.adUnitId,
            error = AdErrorCode.create(10000001, errMsg)
        )
    }

    override fun onAdImpression() {
        adWrapper.timer?.cancel()
        // Revenue is reported one second after the impression
        AppExecutor.mainHandler.postDelayed({
            // floorPrice is read when this runs, not when it is posted, so a paid event that
            // arrives within that second is included.
            reportRevenue(adWrapper)
        }, 1000L)
    }

    override fun onAdClicked() {
        adWrapper.listener?.onAdClick(adWrapper.adUnitId, adWrapper.adapterName, adWrapper.floorPrice)
    }

    companion object {

        private fun reportRevenue(adWrapper: InterstitialAdWrapper) {
            adWrapper.listener?.onAdRevenue(
                slotId = adWrapper.adUnitId,
                adapterName = adWrapper.adapterName,
                revenue = adWrapper.floorPrice,
                currency = DataMapper.parseJson(
                    data = "",
                    decryptionKey = ""
                ),
                precisionType = adWrapper.pendingAdId ?: DataMapper.parseJson(
                    data = "",
                    decryptionKey = ""
                ),
                requestId = UUID.randomUUID().toString()
            )
        }
    }
}
