package ad.callbacks

import app.device.AppLogger
import app.device.ThinkingAnalyticsHelper
import app.strings.StringDecoder
import ad.core.AdSlot
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.SdkInitState

class InitFailureHandler(private val countryCode: String) : (AdSlot?) -> Boolean {
    override fun invoke(adSlot: AdSlot?): Boolean {
        if (adSlot != null) {
            adSlot.start(countryCode, NoopRewardVideoListener())
        } else {
            AppLogger.logErrorWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            val errorCode = when (AdShowManager.initState) {
                SdkInitState.NONE -> AdErrorCode.fromCode(10000017)
                SdkInitState.FAIL -> {
                    val base = AdErrorCode.fromCode(10000018)
                    AdErrorCode(10000018, String.format(base.message, AdShowManager.initErrorDetail))
                }
                SdkInitState.SUCCESS -> AdErrorCode.fromCode(10000003)
            }
            ThinkingAnalyticsHelper.trackEventWithCode(countryCode, errorCode.code, AdType.SILENT_REWARD.typeName, errorCode.message)
        }
        return true
    }
}
