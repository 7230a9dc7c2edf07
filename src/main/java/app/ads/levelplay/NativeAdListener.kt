/*
 * Receives LevelPlay native ad callbacks, writes each outcome back into the shared
 * NativeAdController and reports it to the optional AdReportTracker. A successful load records the
 * ad, auction id, LOADED state and revenue. A failed load records FAILED. Both stop the
 * controller's timer and report the time elapsed since the controller's loadTime. An impression
 * settles the ecpm, reports the result and then notifies the controller. A reload requested while
 * a load was in flight is started only after onAdLoaded has stored the finished ad.
 */
package app.ads.levelplay

import strings.StringDecoder

import ad.core.AdReportTracker
import ad.core.AdState
import ad.core.EcpmConfig
import ad.core.ElapsedTime

import app.device.AppLogger

import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError

import java.util.UUID

class NativeAdListener(
    @JvmField val callback: AdReportTracker?,
    @JvmField val adState: NativeAdController
) : LevelPlayNativeAdListener {
    override fun onAdClicked(ad: LevelPlayNativeAd?, info: AdInfo?) {
        callback?.trackAdEvent(adState.adUnitId, info?.adNetwork ?: StringDecoder.decode("", ""), adState.ecpm)
    }

    override fun onAdImpression(ad: LevelPlayNativeAd?, info: AdInfo?) {
        val impressionData = adState.impressionData
        // Revenue from the controller's impressionData wins over AdInfo, and a missing value
        // becomes 0.0. For example, impressionData revenue 0.004 with AdInfo revenue 0.002 stores
        // 0.004.
        adState.ecpm = if (impressionData != null && impressionData.revenue != null) {
            impressionData.revenue!!
        } else {
            info?.revenue ?: 0.0
        }
        // The ecpm passed here is the value just stored. When AdInfo has no auction id, a random
        // UUID stands in, so every report carries an id.
        callback?.trackAdResult(
            adState.adUnitId,
            info?.adNetwork ?: StringDecoder.decode("", ""),
            adState.ecpm,
            StringDecoder.decode("", ""),
            info?.instanceName ?: StringDecoder.decode("", ""),
            info?.auctionId ?: UUID.randomUUID().toString()
        )
        // This runs after the report, so the controller sees the updated ecpm.
        adState.onImpressionTracked()
    }

    override fun onAdLoadFailed(ad: LevelPlayNativeAd?, error: IronSourceError?) {
        val tag = AppLogger.tag
        AppLogger.logDebugWithTag(tag, StringDecoder.decode("", ""))
        // The load has resolved, so the controller's pending timer is stopped before the state
        // changes.
        adState.timer?.cancel()
        adState.adState = AdState.FAILED
        // A null error reports code 0 with a fallback message.
        callback?.onAdStateChanged(error?.errorMessage ?: StringDecoder.decode("", ""),
            error?.errorCode ?: 0,
            ElapsedTime.of(System.currentTimeMillis() - adState.loadTime)
        )
    }

    override fun onAdLoaded(ad: LevelPlayNativeAd?, info: AdInfo?) {
        adState.auctionId = info?.auctionId
        adState.loadedAd = ad
        adState.timer?.cancel()
        adState.adState = AdState.LOADED
        val revenue = info?.revenue ?: 0.toDouble()
        adState.loadedRevenue =
            if (StringDecoder.decode("", "") == info?.adNetwork && 0.toDouble() == revenue) EcpmConfig.getEcpmThreshold() else revenue
        callback?.onAdLoaded(
            info?.adNetwork ?: StringDecoder.decode("", ""),
            ElapsedTime.of(System.currentTimeMillis() - adState.loadTime)
        )
        if (adState.reloadRequested) {
            // The flag is cleared before calling loadAd, so this one queued request is served
            // once.
            adState.reloadRequested = false
            adState.loadAd(adState.adUnitId)
        }
    }
}
