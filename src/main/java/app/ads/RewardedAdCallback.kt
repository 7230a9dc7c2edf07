package app.ads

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
        holder.setLoadState(AdState.FAILED)

        holder.callback?.onAdFailed(
            errorKey = adError.message,
            errorCode = adError.code,
            loadDuration = holder.toSeconds(System.currentTimeMillis() - holder.loadStartTime)
        )
    }

    override fun onAdLoaded(ad: RewardedAd) {
        holder.rewardedAd = ad
        holder.cancelTimer()
        holder.setLoadState(AdState.LOADED)

        holder.adapterName = AdRevenueReporter.mapNetworkName(holder.rewardedAd ?.responseInfo ?.mediationAdapterClassName.orEmpty())

        holder.callback?.onAdLoaded(
            adNetworkId = holder.adapterName,
            loadDuration = holder.toSeconds(System.currentTimeMillis() - holder.loadStartTime)
        )
    }
}
