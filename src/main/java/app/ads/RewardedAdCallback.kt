/*
 * Handles the result of a rewarded ad load for a RewardedAdWrapper: both outcomes stop the
 * holder's timer, set its load state and report the seconds elapsed since holder.expireTime to the
 * callback, and success also keeps the ad and reports its mapped network name.
 */
package app.ads

import ad.display.AdLoader2
import ad.display.AdState
import app.device.AppLogger
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardedAdCallback(private val holder : RewardedAdWrapper) : RewardedAdLoadCallback() {

    override fun onAdFailedToLoad(adError: LoadAdError) {
        AppLogger.logDebug(AppLogger.TAG, adError.message)

        holder.rewardedAd  = null
        holder.cancelTimer()
        holder.updateLoadState(AdState.FAILED)

        holder.callback?.reportAdStep(
            adError.message,
            adError.code,
            AdLoader2.toSeconds(System.currentTimeMillis() - holder.expireTime)
        )
    }

    override fun onAdLoaded(ad: RewardedAd) {
        holder.rewardedAd = ad
        holder.cancelTimer()
        holder.updateLoadState(AdState.LOADED)

        // A missing response info or adapter class name becomes an empty string before mapping.
        holder.adapterName = AdRevenueReporter.mapNetworkName(holder.rewardedAd ?.responseInfo ?.mediationAdapterClassName.orEmpty())

        holder.callback?.reportAdLoaded(
            holder.adapterName,
            AdLoader2.toSeconds(System.currentTimeMillis() - holder.expireTime)
        )
    }
}
