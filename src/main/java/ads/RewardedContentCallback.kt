/*
 * Turns full-screen events of a shown rewarded ad into controller state changes and tracker calls.
 * Dismissal and show failure drop rewardedAd, cancel the timer and return state to IDLE. An
 * impression schedules a result report one second later, and dismissal chooses the finishing
 * report from rewardEarned.
 */
package ads

import ad.core.AdState
import app.device.Utils.AppExecutor
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import java.util.UUID

class RewardedContentCallback(private val controller: RewardedAdController) : FullScreenContentCallback() {

    override fun onAdClicked() {
        controller.listener?.trackAdEvent(controller.adUnit, controller.adapterClassName, controller.floorPrice)
    }

    override fun onAdDismissedFullScreenContent() {
        controller.rewardedAd = null
        controller.timer?.cancel()
        controller.setState(AdState.IDLE)
        // If the reward already arrived, finish at once with true; otherwise wait 300 ms on the
        // main looper and report whatever rewardEarned holds then, so a reward set within that
        // window still counts.
        if (controller.rewardEarned) {
            controller.listener?.onAdFinished(controller.adUnit, true)
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                notifyClosed(controller)
            }, 300L)
        }
    }

    override fun onAdFailedToShowFullScreenContent(e: AdError) {
        controller.rewardedAd = null
        controller.timer?.cancel()
        controller.setState(AdState.IDLE)
        // The SDK error's code and message are folded into the message of a new error built with
        // the fixed code.
        controller.listener?.onAdError(
            adUnit = controller.adUnit,
            errorCode = AdErrorCode.create(
                10000001,
                "${StringCipher.decode("", "")}${e.code}${StringCipher.decode("", "")}${e.message}"
            )
        )
    }

    override fun onAdImpression() {
        // Report impression
        val ctrl = controller
        // Posted before the timer is cancelled; the report runs a second later and reads
        // floorPrice and adapterClassName at that time.
        AppExecutor.mainHandler.postDelayed({ reportImpression(ctrl) }, 1000)

        // Cancel timer if active
        controller.timer?.cancel()
    }

    companion object {
        private fun reportImpression(controller: RewardedAdController) {
            // Each report carries a newly generated random UUID as requestId; instanceId falls
            // back to the StringCipher.decode result when pendingAdId is null.
            controller.listener?.trackAdResult(
                adUnit = controller.adUnit,
                adapterClassName = controller.adapterClassName,
                floorPrice = controller.floorPrice,
                network = StringCipher.decode("", ""),
                instanceId = controller.pendingAdId ?: StringCipher.decode("", ""),
                requestId = UUID.randomUUID().toString()
            )
        }

        private fun notifyClosed(controller: RewardedAdController) {
            // Unlike the immediate path, this passes rewardEarned through, so it can report false.
            controller.listener?.onAdFinished(controller.adUnit, controller.rewardEarned)
        }
    }
}
