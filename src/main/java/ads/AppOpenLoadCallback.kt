/*
 * Completes the request started by AppOpenAdController.loadAd. Either outcome cancels the timeout;
 * success also stores the ad and its network name so showAd and later reports can use them.
 */
package ads

import ad.core.AdLoader2
import ad.core.AdState
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class AppOpenLoadCallback(private val controller: AppOpenAdController) : AppOpenAd.AppOpenAdLoadCallback() {

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        controller.timer?.cancel()
        controller.setState(AdState.IDLE)
        // The milliseconds since loadTime, set just before the request, go through
        // AdLoader2.toSeconds into the eCPM slot.
        controller.listener?.onAdStateChanged(
            adSource = loadAdError.message,
            stateCode = loadAdError.code,
            eCPM = AdLoader2.toSeconds(System.currentTimeMillis() - controller.loadTime)
        )
    }

    override fun onAdLoaded(ad: AppOpenAd) {
        controller.timer?.cancel()
        // isAdReady depends only on appOpenAd, which is assigned right after the state change.
        controller.setState(AdState.LOADED)
        controller.appOpenAd = ad
        val adapterName = ad.responseInfo?.mediationAdapterClassName ?: ""
        controller.adapterClassName = AdTracker.networkName(adapterName)
        controller.listener?.onAdLoaded(
            source = controller.adapterClassName,
            eCPM = AdLoader2.toSeconds(System.currentTimeMillis() - controller.loadTime)
        )
    }
}
