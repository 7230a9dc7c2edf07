package ad.show

import ad.display.AdPlacement
import strings.StringDecoder
import app.device.AppLogger
import app.util.ThinkingTracker
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.SdkInitState

/**
 * Show callback that binds a no-op reward callback to the placement, or logs and
 * reports the matching SDK init error when there is no placement.
 */
class ShowFailLogger(private val placementId: String) : (AdPlacement?) -> Boolean {
    override fun invoke(placement: AdPlacement?): Boolean {
        if (placement != null) {
            // Bind callbacks that ignore every event.
            placement.bindCallback(placementId, NoOpRewardCallback())
        } else {
            AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", ""))
            val errorCode = when (InterstitialManager.initState) {
                SdkInitState.NONE -> AdErrorCode.fromCode(10000017)
                SdkInitState.FAIL -> {
                    // Format the failure reason into a new error code rather than
                    // mutating the shared error-code object.
                    val formatted = String.format(AdErrorCode.fromCode(10000018).message, InterstitialManager.initFailureArg)
                    AdErrorCode(10000018, formatted)
                }
                SdkInitState.SUCCESS -> AdErrorCode.fromCode(10000003)
            }
            ThinkingTracker.trackCodedEvent(
                placementId,
                errorCode.code,
                AdShowType.SILENT_REWARD_VIDEO.typeName,
                errorCode.message
            )
        }
        return true
    }
}
