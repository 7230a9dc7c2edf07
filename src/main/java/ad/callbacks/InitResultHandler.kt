package ad.callbacks

import app.device.ThinkingAnalyticsHelper
import ad.core.AdSlot
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.SdkInitState

class InitResultHandler(private val countryCode: String) : (AdSlot?) -> Boolean {
    override fun invoke(adSlot: AdSlot?): Boolean {
        if (adSlot != null) {
            adSlot.start(countryCode, RewardVideoListenerAdapter())
        } else {
            val errorCode = when (AdShowManager.initState) {
                SdkInitState.NONE -> AdErrorCode.fromCode(10000017)
                SdkInitState.FAIL -> {
                    val base = AdErrorCode.fromCode(10000018)
                    AdErrorCode(10000018, String.format(base.message, AdShowManager.initErrorDetail))
                }
                SdkInitState.SUCCESS -> AdErrorCode.fromCode(10000003)
            }
            val listener = SdkCore.listener
            listener?.onRewardVideoShowFail(countryCode, errorCode)
            ThinkingAnalyticsHelper.trackEventWithCode(countryCode, errorCode.code, AdType.REWARD_VIDEO.typeName, errorCode.message)
            SdkCore.dismissLoadingDialog()
            AdManager.triggerKey(AdType.REWARD_VIDEO.typeName)
        }
        return true
    }
}
