/*
 * Relays LevelPlay banner callbacks onto the shared state of a LevelPlayBanner owner, and passes
 * them on to an optional AdReportTracker. A successful load records the ad info, auction id, ecpm
 * and load time, then sets LOADED. A failed load, a failed display or leaving the app clears
 * bannerLoaded and returns the owner to IDLE. A display sets floorPrice, which later click reports
 * reuse, so a click before any display sends whatever floorPrice already holds.
 */
package app.ads.levelplay

import strings.StringDecoder

import ad.core.AdReportTracker
import ad.core.AdState

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class BannerEventRelay(@JvmField val owner: LevelPlayBanner, @JvmField val callback: AdReportTracker?) :
    LevelPlayBannerAdViewListener {
    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        owner.adInfo = adInfo
        owner.lastAuctionId = adInfo.auctionId
        owner.bannerLoaded = true
        // Both load outcomes cancel the owner's timer before changing state; a null timer is
        // skipped.
        val t = owner.timer
        t?.cancel()
        owner.setState(AdState.LOADED)
        // For example, a revenue of 0.0 from the matching network becomes an ecpm of 0.001, while
        // 0.0 from any other network stays 0.0.
        val revenue = adInfo.revenue
        // A zero revenue from this network is replaced by a minimal value
        owner.ecpm = if (StringDecoder.decode("", "") == adInfo.adNetwork && 0.0 == revenue) 0.001 else revenue
        if (callback != null) {
            callback.onAdLoaded(adInfo.adNetwork, 0)
        }
        owner.loadTime = System.currentTimeMillis()
        // bindAdId runs last, after loadTime and state are already updated.
        owner.bindAdId(owner.adUnit)
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        owner.bannerLoaded = false
        val timer = owner.timer
        timer?.cancel()
        owner.setState(AdState.IDLE)
        if (callback != null) {
            // The tracker gets the SDK's error message and code unchanged, with 0 as the third
            // argument.
            callback.onAdStateChanged(error.errorMessage, error.errorCode, 0)
        }
        owner.loadTime = System.currentTimeMillis()
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        val adImpression = owner.impressionData
        // Revenue from the owner's impression data is preferred; if impressionData or its revenue
        // is null, adInfo.revenue is used instead.
        val revenue = adImpression?.getRevenue()
        val value = revenue ?: adInfo.revenue
        owner.floorPrice = value.toDouble()
        owner.adInfo = adInfo
    }

    override fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
        owner.bannerLoaded = false
        owner.setState(AdState.IDLE)
        if (callback != null) {
            // The code is 0x989680 + 1 = 10000001, and the message joins adUnitId, errorCode and
            // errorMessage with decoded separators.
            val code = AdErrorCode.create(
                0x989680 + 1,
                (StringDecoder.decode("", "") + error.adUnitId
                        + StringDecoder.decode("", "") + error.errorCode
                        + StringDecoder.decode("", "") + error.errorMessage + "")
            )
            callback.onAdError(owner.adUnit, code)
        }
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        if (callback != null) {
            callback.trackAdEvent(owner.adUnit, adInfo.adNetwork, owner.floorPrice)
        }
    }

    override fun onAdLeftApplication(adInfo: LevelPlayAdInfo) {
        owner.bannerLoaded = false
        owner.setState(AdState.IDLE)
    }

    /**
     * Expand and collapse events change no state.
     */
    override fun onAdExpanded(adInfo: LevelPlayAdInfo) {}

    override fun onAdCollapsed(adInfo: LevelPlayAdInfo) {}
}
