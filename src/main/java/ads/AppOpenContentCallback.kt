/*
 * Turns full-screen events of a shown app open ad into controller state changes and tracker calls.
 * Dismissal and show failure both drop the ad, cancel the timer and return state to IDLE, so
 * showAd refuses until another load succeeds. An impression schedules a result report one second
 * later on the main handler.
 */
package ads

import ad.core.AdState
import app.device.Utils.AppExecutor
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import java.util.UUID

class AppOpenContentCallback(private val controller: AppOpenAdController) : FullScreenContentCallback() {

    override fun onAdClicked() {
        controller.listener?.let { l ->
            val adapterName = controller.appOpenAd?.responseInfo?.mediationAdapterClassName ?: ""
            // The network name is derived again from the live ad's adapter class rather than read
            // from controller.adapterClassName.
            l.trackAdEvent(controller.adUnit, AdTracker.networkName(adapterName), controller.floorPrice)
        }
    }

    override fun onAdDismissedFullScreenContent() {
        controller.appOpenAd = null
        controller.timer?.cancel()
        controller.setState(AdState.IDLE)
        controller.listener?.onAdFinished(controller.adUnit, true)
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        controller.appOpenAd = null
        controller.timer?.cancel()
        controller.setState(AdState.IDLE)
        // The SDK error's code and message are folded into the message of a new error built with
        // the fixed code.
        controller.listener?.onAdError(
            adUnit = controller.adUnit,
            errorCode = AdErrorCode.create(
                10000001,
                "${StringCipher.decode("", "")}${error.code}${StringCipher.decode("", "")}${error.message}"
            )
        )
    }

    override fun onAdImpression() {
        // Cancel timeout when ad is shown
        controller.timer?.cancel()
        val ctrl = controller
        // The report runs a second later and reads floorPrice and adapterClassName as they are
        // then, so a paid event handled within that second shows in floorPrice.
        AppExecutor.mainHandler.postDelayed({ notifyClosed(ctrl) }, 1000)
    }

    companion object {
        private fun notifyClosed(controller: AppOpenAdController) {
            // Each report gets its own random requestId; instanceId falls back to the
            // StringCipher.decode result when pendingAdId is null.
            controller.listener?.trackAdResult(
                adUnit = controller.adUnit,
                adapterClassName = controller.adapterClassName,
                floorPrice = controller.floorPrice,
                network = StringCipher.decode("", ""),
                instanceId = controller.pendingAdId ?: StringCipher.decode("", ""),
                requestId = UUID.randomUUID().toString()
            )
        }
    }
}
