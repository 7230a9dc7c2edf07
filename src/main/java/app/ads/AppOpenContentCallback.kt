/*
 * Receives full screen events for a shown app open ad and turns them into AdEventTracker reports
 * through the wrapper's callback. Dismissal and show failure both clear appOpenAd and set the
 * state to FAILED. After that, isLoading returns false and the LOADING check in load does not
 * block a new request. An impression cancels the wrapper's timer and reports revenue one second
 * later on the main thread.
 */
package app.ads

import ad.display.AdState
import app.util.ThreadUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import java.util.UUID

class AppOpenContentCallback(val adWrapper: AppOpenAdWrapper) : FullScreenContentCallback() {

    override fun onAdImpression() {
        adWrapper.cancelTimer()
        // reportImpression reads bidPrice only when it runs, so a value that trackRevenue writes
        // within that second is included.
        ThreadUtils.mainHandler.postDelayed({
            reportImpression(adWrapper)
        }, 1000)
    }

    override fun onAdDismissedFullScreenContent() {
        adWrapper.appOpenAd = null
        adWrapper.cancelTimer()
        adWrapper.updateLoadState(AdState.FAILED)
        adWrapper.callback?.reportAdClosed(adWrapper.errorMessage, true)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        adWrapper.appOpenAd = null
        adWrapper.cancelTimer()
        adWrapper.updateLoadState(AdState.FAILED)
        // Error 10000001 carries the SDK error code and message, joined with decoded text.
        adWrapper.callback?.reportAdError(
            adWrapper.errorMessage,
            AdErrorCode.create(
                10000001,
                com.app.libManage.StringDecoder.decode("", "") + adError.code + com.app.libManage.StringDecoder.decode(
                    "",
                    ""
                ) + adError.message + ""
            )
        )
    }

    override fun onAdClicked() {
        // A click is forwarded through reportImpression with the mapped network name, using an
        // empty class name if none is available, and the current bidPrice.
        adWrapper.callback?.reportImpression(
            adWrapper.errorMessage,
            AdRevenueReporter.mapNetworkName(
                adWrapper.appOpenAd?.responseInfo?.mediationAdapterClassName ?: ""
            ),
            adWrapper.bidPrice
        )
    }

    companion object {
        /**
         * Does nothing when no callback is set. Otherwise it sends the label, adapter name,
         * bidPrice, a decoded tag, the unit id and a fresh random UUID, so each call carries a
         * distinct id.
         */
        fun reportImpression(
            adWrapper: AppOpenAdWrapper
        ) {
            val callback = adWrapper.callback
            if (callback != null) {
                val adLabel = adWrapper.errorMessage
                val adapterName = adWrapper.adapterName
                val bidPrice = adWrapper.bidPrice
                val revenueTag = com.app.libManage.StringDecoder.decode("", "")
                var adUnitId = adWrapper.pendingAdId
                // A null pendingAdId is replaced by decoded text.
                if (adUnitId == null) {
                    adUnitId = com.app.libManage.StringDecoder.decode("", "")
                }
                var uuid = UUID.randomUUID().toString()
                callback.reportAdRevenue(
                    adLabel,
                    adapterName,
                    bidPrice,
                    revenueTag,
                    adUnitId,
                    uuid
                )
            }
        }
    }
}
