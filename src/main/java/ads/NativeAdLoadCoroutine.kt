/*
 * Loads one native ad with the Google Mobile Ads AdLoader and stores the result in a
 * NativeAdController. load builds the loader with a native-ad callback and a NativeAdListener,
 * starts the request, and then notifies the callback. When the ad arrives, it becomes the holder's
 * pendingAd with a paid-event hook attached. Any bind requested before the ad was ready is then
 * carried out, and each paid event records its value and sends it to both revenue reporters.
 */
package ads

import ad.core.AdReportTracker
import android.app.Activity
import app.device.AppLogger
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import strings.StringDecoder
import ad.revenue.AdRevenueReporter as AdValueReporter

class NativeAdLoadCoroutine(
    val activity: Activity,
    val adUnitId: String,
    val callback: AdReportTracker?,
    val nativeAdHolder: NativeAdController,
) {
    fun load() {
        val adLoader =
            AdLoader
                .Builder(activity, adUnitId)
                .forNativeAd { nativeAd -> onNativeAdLoaded(nativeAdHolder, nativeAd) }
                .withAdListener(NativeAdListener(callback, nativeAdHolder, adUnitId))
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .build()

        adLoader.loadAd(AdRequest.Builder().build())
        // Loading is asynchronous, so trackAdState runs as soon as loadAd returns, before any ad
        // has arrived. A null callback skips this call.
        callback?.trackAdState()
    }

    companion object {

        private fun onNativeAdLoaded(
            holder: NativeAdController,
            nativeAd: NativeAd?
        ) {
            holder.pendingAd = nativeAd
            nativeAd?.setOnPaidEventListener { value ->
                onPaidEvent(holder, value)
            }
            // bindPending marks a bind that was requested before the ad was ready. It is cleared
            // before bindAdId runs, so that bind happens only once for this load.
            if (holder.bindPending) {
                holder.bindPending = false
                holder.bindAdId(holder.activity)
            }
        }

        private fun onPaidEvent(
            holder: NativeAdController,
            value: AdValue,
        ) {
            // This uses the same micros-to-units conversion as logAdRevenue, so 500,000 micros
            // gives 0.5.
            holder.lastPaidValue = value.valueMicros.toDouble() / 1000000
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", "") + holder.lastPaidValue)
            AdRevenueReporter.logAdRevenue(value)
            // A null adUnitId is sent as an empty string. Both response-info arguments are null
            // when pendingAd or its responseInfo is null.
            AdValueReporter.reportAdValue(
                StringDecoder.decode("", ""),
                holder.adUnitId ?: "",
                value,
                holder.pendingAd?.responseInfo?.loadedAdapterResponseInfo,
                holder.pendingAd?.responseInfo?.responseExtras
            )
        }
    }
}
