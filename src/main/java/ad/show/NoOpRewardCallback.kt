package ad.show

import ad.display.AdEventListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * Reward-ad event listener that deliberately ignores all reward callbacks.
 */
class NoOpRewardCallback : AdEventListener {
    override fun onClose(placementId: String, rewarded: Boolean) { }
    override fun onShowFail(placementId: String, code: AdErrorCode) { }
    override fun onShow(placementId: String) { }
}
