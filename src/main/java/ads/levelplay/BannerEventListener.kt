/*
 * Forwards LevelPlay banner events to its owning BannerAdManager and an optional tracker, and
 * keeps no state beyond those two references. A successful load records ad info, auction id and
 * prices on the owner, cancels its timer, sets state SHOWN and then calls owner.onLoadFailed to
 * put the banner on screen. Load and display failures, and leaving the application, set isLoaded
 * false and state IDLE.
 */
package ads.levelplay

import strings.StringDecoder

import ad.display.AdEventTracker
import ad.display.AdState

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class BannerEventListener(
    val owner: BannerAdManager,
    val callback: ad.display.AdEventTracker?,
) : LevelPlayBannerAdViewListener {
    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        owner.adInfo = adInfo
        owner.auctionId = adInfo.auctionId
        owner.isLoaded = true
        owner.cancelTimer()
        owner.updateLoadState(ad.display.AdState.SHOWN)
        // ecpm gets the adjusted price and bidPrice the raw revenue, so a matching network with
        // revenue 0.0 ends with ecpm 0.001 and bidPrice 0.0.
        var price = adInfo.revenue

        // zero revenue from the matching network is replaced by a minimal value
        if (StringDecoder.decode("", "") == adInfo.adNetwork && 0.0 == price) {
            price = 0.001
        }
        owner.ecpm = price
        owner.bidPrice = adInfo.revenue
        if (callback != null) {
            callback.reportAdLoaded(adInfo.adNetwork, 0)
        }
        owner.expireTime = System.currentTimeMillis()
        // Called last so that adInfo, isLoaded and the prices are all set before the owner
        // attaches the view and reports revenue.
        owner.onLoadFailed(owner.errorMessage)
    }

    /**
     * adInfo and auctionId from an earlier load are left in place.
     */
    override fun onAdLoadFailed(error: LevelPlayAdError) {
        owner.isLoaded = false
        owner.cancelTimer()
        owner.updateLoadState(ad.display.AdState.IDLE)
        if (callback != null) {
            callback.reportAdStep(error.errorMessage, error.errorCode, 0)
        }
        owner.expireTime = System.currentTimeMillis()
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        // Prefers the revenue of the impression matched by auction id and falls back to the ad
        // info's revenue when none was stored.
        owner.bidPrice = owner.impressionData?.revenue ?: adInfo.revenue
        owner.adInfo = adInfo
    }

    override fun onAdDisplayFailed(
        adInfo: LevelPlayAdInfo,
        error: LevelPlayAdError,
    ) {
        owner.isLoaded = false
        owner.updateLoadState(ad.display.AdState.IDLE)
        if (callback != null) {
            // Reported as error code 10000001, with a message built from the ad unit id, the
            // LevelPlay error code and the error message.
            callback.reportAdError(
                owner.errorMessage,
                AdErrorCode.create(
                    10000001,
                    StringDecoder.decode("", "") +
                        error.adUnitId +
                        StringDecoder.decode("", "") +
                        error.errorCode +
                        StringDecoder.decode("", "") +
                        error.errorMessage +
                        "",
                ),
            )
        }
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        if (callback != null) {
            // A click is passed to the tracker's reportImpression with the bid price stored at
            // load or display time.
            callback.reportImpression(owner.errorMessage, adInfo.adNetwork, owner.bidPrice)
        }
    }

    override fun onAdLeftApplication(adInfo: LevelPlayAdInfo) {
        // After this, isLoading returns false until a new load succeeds.
        owner.isLoaded = false
        owner.updateLoadState(ad.display.AdState.IDLE)
    }

    /**
     * Collapse and expand events change no state.
     */
    override fun onAdCollapsed(adInfo: LevelPlayAdInfo) {
    }

    override fun onAdExpanded(adInfo: LevelPlayAdInfo) {
    }
}
