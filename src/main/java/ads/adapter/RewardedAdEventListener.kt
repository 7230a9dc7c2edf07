/*
 * Maps MAX rewarded ad callbacks onto the owning RewardedAdapter and forwards events to
 * owner.callback when it is set. Every callback except clicks and rewards first cancels the
 * owner's timer. Display failure, hiding and load failure set the state to FAILED; only onAdLoaded
 * sets LOADED. The shared rewarded flag is reset on display and set on reward, and onAdHidden
 * reads it to build the close report.
 */
package ads.adapter

import ad.display.AdEventTracker
import ad.display.AdLoader2
import ad.display.AdState
import ad.show.ContextKeyResolver
import strings.StringDecoder
import app.device.AppLogger
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import java.util.UUID

internal class RewardedAdEventListener(
    private val owner: RewardedAdapter,
) : MaxRewardedAdListener {

    override fun onAdClicked(ad: MaxAd) {
        owner.callback?.reportImpression(owner.errorMessage, ad.networkName, owner.bidPrice)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        owner.cancelTimer()
        owner.updateLoadState(AdState.FAILED)
        // Uses the fixed code 10000001; the message joins decoded text with the MAX error code and
        // message.
        owner.callback?.reportAdError(
            owner.errorMessage,
            AdErrorCode.create(
                10000001,
                StringDecoder.decode("", "") + error.code + StringDecoder.decode("", "") + error.message + ""
            )
        )
    }

    override fun onAdDisplayed(ad: MaxAd) {
        // Clears the flag at each display so a reward from an earlier show cannot count for this
        // one.
        owner.rewarded = false
        owner.cancelTimer()
        owner.callback?.reportAdRevenue(
            owner.errorMessage,
            ad.networkName ?: StringDecoder.decode("", ""),
            owner.bidPrice,
            ad.format.label ?: StringDecoder.decode("", ""),
            ad.placement ?: StringDecoder.decode("", ""),
            UUID.randomUUID().toString()
        )
        // Restamps expireTime, which the load callbacks subtract from the current time to report
        // elapsed time.
        owner.expireTime = System.currentTimeMillis()
    }

    override fun onAdHidden(ad: MaxAd) {
        owner.cancelTimer()
        owner.updateLoadState(AdState.FAILED)
        if (owner.rewarded) {
            // The reward has already arrived, so the close is reported at once as rewarded.
            owner.callback?.reportAdClosed(owner.errorMessage, true)
        } else {
            // Reports the close a little later, reading the reward flag again then
            Handler(Looper.getMainLooper()).postDelayed({ notifyDismissed(owner) }, 300L)
        }
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError) {
        ContextKeyResolver.resolveContextKey("", "", adUnitId, "", "")
        owner.cancelTimer()
        owner.updateLoadState(AdState.FAILED)
        owner.callback?.reportAdStep(
            error.message,
            error.code,
            AdLoader2.toSeconds(System.currentTimeMillis() - owner.expireTime)
        )
    }

    override fun onAdLoaded(ad: MaxAd) {
        owner.cancelTimer()
        owner.updateLoadState(AdState.LOADED)
        var eprice = ad.revenue
        // Falls back to a fixed price when this network reports no revenue
        if (StringDecoder.decode("", "") == ad.networkName && 0.0 == eprice) {
            // Example: a matching network with revenue 0.0 yields ecpm 0.1; any other network
            // keeps its reported revenue, even 0.0.
            eprice = 0.1
        }
        owner.ecpm = eprice
        owner.callback?.reportAdLoaded(
            ad.networkName,
            AdLoader2.toSeconds(System.currentTimeMillis() - owner.expireTime)
        )
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
        owner.rewarded = true
        owner.callback?.reportAdEvent(owner.errorMessage, ad.networkName, owner.bidPrice)
    }

    companion object {
        /**
         * Reads adapter.rewarded only when it runs, so it sees the value set after the delay, not
         * the value when posted.
         */
        private fun notifyDismissed(adapter: RewardedAdapter) {
            adapter.callback?.reportAdClosed(adapter.errorMessage, adapter.rewarded)
        }
    }
}
