package ad.show

import ad.display.AdEventListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * Reward-ad event listener that deliberately ignores all reward callbacks.
 */
class NoOpRewardCallback : AdEventListener {
    override fun onClosed(placementId: String, rewarded: Boolean) { }
    override fun onShowFailed(placementId: String, code: AdErrorCode) { }
    override fun onShown(placementId: String) { }
}
