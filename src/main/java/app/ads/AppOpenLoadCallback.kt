/*
 * Handles the result of AppOpenAd.load for an AppOpenAdWrapper: on success it stores the ad and
 * its mapped network name, and on error it marks the wrapper FAILED. Both paths cancel the timer
 * and report the time elapsed since expireTime.
 */
package app.ads

import ad.display.AdLoader2
import ad.display.AdState
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class AppOpenLoadCallback(val adWrapper: AppOpenAdWrapper) : AppOpenAd.AppOpenAdLoadCallback() {

    override fun onAdLoaded(ad: AppOpenAd) {
        adWrapper.cancelTimer()
        adWrapper.updateLoadState(AdState.LOADED)
        // Storing the ad makes isLoading true, which lets onLoadFailed show it.
        adWrapper.appOpenAd = ad
        adWrapper.adapterName =
            AdRevenueReporter.mapNetworkName(ad?.responseInfo?.mediationAdapterClassName ?: "")
        adWrapper.callback?.reportAdLoaded(
            adWrapper.adapterName,
            AdLoader2.toSeconds(System.currentTimeMillis() - adWrapper.expireTime)
        )
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        adWrapper.cancelTimer()
        adWrapper.updateLoadState(AdState.FAILED)
        // Passes on the SDK's own message and code, with the elapsed time converted by
        // AdLoader2.toSeconds.
        adWrapper.callback?.reportAdStep(
            error.message, error.code,
            AdLoader2.toSeconds(System.currentTimeMillis() - adWrapper.expireTime)
        )
    }
}
