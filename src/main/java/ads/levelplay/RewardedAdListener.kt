/*
 * Relays rewarded ad callbacks from the LevelPlay SDK into a LevelPlayRewardedAdapter, updating
 * its timer, load state, prices and reward flag, then reporting through its optional callback. The
 * reward flag is cleared when an ad is displayed and set by onAdRewarded; onAdClosed reads it to
 * report whether a reward was earned. onAdDisplayed also stamps expireTime, which the load
 * callbacks use to measure elapsed seconds.
 */
package ads.levelplay

import strings.StringDecoder
import ad.display.AdLoader2
import ad.display.AdState
import android.os.Handler
import android.os.Looper
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import java.util.UUID

class RewardedAdListener(val adState: LevelPlayRewardedAdapter) : LevelPlayRewardedAdListener {

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
    }

    /**
     * Sets the flag that onAdClosed and the delayed notifyAdClosed read.
     */
    override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
        adState.rewarded = true
        adState.callback?.reportAdEvent(adState.errorMessage, adInfo.adNetwork, adState.bidPrice)
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        // Clicks go to reportImpression with the bidPrice stored by onAdDisplayed.
        adState.callback?.reportImpression(adState.errorMessage, adInfo.adNetwork, adState.bidPrice)
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        adState.cancelTimer()
        adState.updateLoadState(AdState.IDLE)
        // A close that was already rewarded is reported at once as true; otherwise the delayed
        // report reads the flag again, so a reward arriving within 300 ms is still reported as
        // true.
        if (adState.rewarded) {
            adState.callback?.reportAdClosed(adState.errorMessage, true)
            return
        }
        // Give a late reward callback a moment to arrive before reporting the close
        Handler(Looper.getMainLooper()).postDelayed({ notifyAdClosed(adState) }, 300)
    }

    override fun onAdDisplayFailed(adError: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        adState.cancelTimer()
        adState.updateLoadState(AdState.IDLE)
        // Display failures are reported with a fixed code and a message that joins decoded text
        // with the unit id, error code and error message.
        adState.callback?.reportAdError(
            adState.errorMessage,
            AdErrorCode.create(
                10000001,
                StringDecoder.decode("", "") +
                    adError.adUnitId + StringDecoder.decode("", "") +
                    adError.errorCode + StringDecoder.decode("", "") +
                    adError.errorMessage + ""
            )
        )
    }

    override fun onAdDisplayed(info: LevelPlayAdInfo) {
        // Revenue from impressionData is preferred over the info's own revenue.
        adState.bidPrice = adState.impressionData?.revenue ?: info.revenue
        adState.rewarded = false
        adState.cancelTimer()
        adState.callback?.reportAdRevenue(
            adState.errorMessage,
            info.adNetwork ?: StringDecoder.decode("", ""),
            adState.bidPrice,
            info.adFormat ?: StringDecoder.decode("", ""),
            info.placementName ?: StringDecoder.decode("", ""),
            info.auctionId ?: UUID.randomUUID().toString()
        )
        // Stamped after reporting, this time becomes the starting point for the elapsed seconds
        // reported by onAdLoaded and onAdLoadFailed.
        adState.expireTime = System.currentTimeMillis()
    }

    override fun onAdLoadFailed(adError: LevelPlayAdError) {
        adState.cancelTimer()
        adState.updateLoadState(AdState.IDLE)
        adState.callback?.reportAdStep(
            adError.errorMessage,
            adError.errorCode,
            AdLoader2.toSeconds(System.currentTimeMillis() - adState.expireTime)
        )
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        adState.auctionId = adInfo.auctionId
        adState.cancelTimer()
        adState.updateLoadState(AdState.LOADED)
        var price = adInfo.revenue
        // Substitute a small price when this network reports zero revenue
        if (StringDecoder.decode("", "") == adInfo.adNetwork && 0.0 == price) price = 0.1
        // For example, revenue 0.0 from the matching network stores an ecpm of 0.1, while revenue
        // 0.25 is stored as 0.25.
        adState.ecpm = price
        adState.callback?.reportAdLoaded(
            adInfo.adNetwork,
            AdLoader2.toSeconds(System.currentTimeMillis() - adState.expireTime)
        )
    }

    companion object {
        /**
         * Reads rewarded when the delayed task runs, not at the moment the ad closed.
         */
        private fun notifyAdClosed(adState: LevelPlayRewardedAdapter) {
            adState.callback?.reportAdClosed(adState.errorMessage, adState.rewarded)
        }
    }
}
