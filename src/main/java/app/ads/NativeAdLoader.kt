/*
 * Requests a native ad for one unit and connects it to a shared NativeAdHolder. The loaded ad
 * becomes the holder's pendingAd, load events go to NativeAdLoadListener, and paid events record
 * the bid price and report the value to both revenue reporters.
 */
package app.ads

import ad.display.AdEventTracker
import android.app.Activity
import strings.StringDecoder
import app.device.AppLogger
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class NativeAdLoader(
    private val activity: Activity,
    private val adUnitId: String,
    private val listener: AdEventTracker?,
    private val holder: NativeAdHolder
) {

    fun load() {
        val adLoader = AdLoader.Builder(activity, adUnitId)
            .forNativeAd { ad: NativeAd? ->
                onNativeAdLoaded(holder, ad)
            }
            .withAdListener(NativeAdLoadListener(listener, holder, adUnitId))
            .withNativeAdOptions(
                NativeAdOptions.Builder().build()
            )
            .build()

        adLoader.loadAd(AdRequest.Builder().build())
        listener?.reportAdRequest()
    }

    companion object {
        private fun onNativeAdLoaded(holder: NativeAdHolder, ad: NativeAd?) {
            holder.pendingAd = ad

            ad?.setOnPaidEventListener { adValue ->
                onNativeAdPaid(holder, adValue)
            }

            // ready2 is cleared before onLoadFailed runs, so each time the flag is set the failure
            // call fires once, with the stored errorMessage.
            if (holder.ready2) {
                holder.ready2 = false
                holder.onLoadFailed(holder.errorMessage)
            }
        }

        private fun onNativeAdPaid(holder: NativeAdHolder, value: AdValue) {
            // Micros to currency units, e.g. 1_500_000 becomes 1.5.
            holder.bidPrice = value.valueMicros / 1_000_000.0
            AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", "") + holder.bidPrice)
            AdRevenueReporter.logAdValue(value)
            // Response info comes from displayedAd, not pendingAd; if displayedAd is null both
            // info arguments are null, and a null pendingAdId is sent as an empty string.
            ad.revenue.AdRevenueReporter.reportAdValue(StringDecoder.decode("", ""), holder.pendingAdId ?: "", value,
                holder.displayedAd?.responseInfo?.loadedAdapterResponseInfo, holder.displayedAd?.responseInfo?.responseExtras)
        }
    }
}
