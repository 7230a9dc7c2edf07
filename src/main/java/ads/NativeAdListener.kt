/*
 * Forwards the SDK's AdListener events for one native ad to a NativeAdController and an
 * AdReportTracker. Load results move the controller's state to LOADED or IDLE and report the
 * elapsed time since its loadTime. Clicks and impressions report the controller's adSlotId and
 * floorPrice, and open and close events are ignored.
 */
package ads

import ad.core.AdReportTracker
import ad.core.ApiClient
import ad.core.TimerState
import ad.text.DataMapper
import app.device.AppExecutor
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import java.util.UUID

/**
 * Routes AdListener lifecycle callbacks for a native ad slot,
 * including load, impression, click and error signals.
 */
internal class NativeAdListener(
    private val callback: AdReportTracker?,
    private val adInfo: NativeAdController,
    private val adUnitId: String
) : AdListener() {

    override fun onAdLoaded() {
        adInfo.timer?.cancel()
        adInfo.setState(TimerState.LOADED)
        // adSlotId receives the category classified from pendingAd's mediation adapter class name,
        // and later click and revenue reports send it.
        adInfo.adSlotId = AdRevenueReporter.classifyCategory(
            adInfo.pendingAd?.responseInfo?.mediationAdapterClassName ?: ""
        )
        callback?.onAdLoaded(
            adInfo.adSlotId,
            ApiClient.toSeconds(System.currentTimeMillis() - adInfo.loadTime)
        )
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        adInfo.timer?.cancel()
        adInfo.setState(TimerState.IDLE)
        callback?.onAdStateChanged(
            error.message,
            error.code,
            ApiClient.toSeconds(System.currentTimeMillis() - adInfo.loadTime)
        )
    }

    override fun onAdClosed() {
        // No action taken on close
    }

    override fun onAdOpened() {
        // No action taken on open
    }

    override fun onAdClicked() {
        callback?.onAdClick(adInfo.adUnitId, adInfo.adSlotId, adInfo.floorPrice)
    }

    override fun onAdImpression() {
        // Revenue is reported one second after the impression
        AppExecutor.mainHandler.postDelayed({
            reportImpressionRevenue(callback, adInfo, adUnitId)
        }, 1000L)
        // trackImpression runs at once, before the delayed revenue report.
        adInfo.trackImpression()
    }

    companion object {

        fun reportImpressionRevenue(
            callback: AdReportTracker?,
            adInfo: NativeAdController,
            adUnitId: String
        ) {
            // Arguments are positional: the controller's adUnitId fills the slot position, and the
            // adUnitId given to this listener lands in the fifth, precision-type position,
            // followed by a fresh UUID request id.
            callback?.onAdRevenue(
                adInfo.adUnitId,
                adInfo.adSlotId,
                adInfo.floorPrice,
                DataMapper.parseJson(
                    data = "",
                    decryptionKey = ""
                ),
                adUnitId,
                UUID.randomUUID().toString()
            )
        }
    }
}
