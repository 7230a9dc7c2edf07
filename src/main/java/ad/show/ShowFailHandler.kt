package ad.show

import ad.display.AdPlacement
import app.util.ThinkingTracker
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.SdkInitState

/**
 * Show callback that relays the placement's reward callbacks and, when there is
 * no placement, surfaces the appropriate SDK init error.
 */
class ShowFailHandler(private val placementId: String) : (AdPlacement?) -> Boolean {
    override fun invoke(placement: AdPlacement?): Boolean {
        if (placement != null) {
            // A placement is available — relay its reward callbacks.
            placement.bindCallback(placementId, RewardCallbackForwarder())
        } else {
            // No placement: surface the matching SDK init error.
            val errorCode = when (InterstitialManager.initState) {
                SdkInitState.NONE -> AdErrorCode.fromCode(10000017)
                SdkInitState.FAIL -> {
                    // Format the failure reason into a new error code rather than
                    // mutating the shared error-code object.
                    val formatted = String.format(
                        AdErrorCode.fromCode(10000018).message,
                        InterstitialManager.initFailureArg
                    )
                    AdErrorCode(10000018, formatted)
                }
                SdkInitState.SUCCESS -> AdErrorCode.fromCode(10000003)
            }
            SdkCore.listener?.onRewardVideoShowFail(placementId, errorCode)
            ThinkingTracker.trackCodedEvent(
                placementId,
                errorCode.code,
                AdShowType.REWARD_VIDEO.typeName,
                errorCode.message
            )
            SdkCore.dismissLoadingDialogOnMain()
            AdPool.cancelAdsFor(PlacementType.REWARD.key)
        }
        return true
    }
}
