/*
 * Receives the result of LevelPlay SDK initialization and records it in AdShowManager. On success
 * it marks LevelPlayMediation as initialized, reports a successful event and asks AdManager to
 * load ads. On failure it stores the error code and message, reports a failed event, and retries
 * through LevelPlayMediation.showAd using the activity and placement passed to the constructor.
 * The retry count lives in LevelPlayMediation.sessionCount, which is shared with that class.
 */
package app.ads.levelplay

import strings.StringDecoder
import ad.callbacks.AdManager
import ad.callbacks.AdShowManager
import app.device.AppLogger
import app.device.ThinkingAnalyticsHelper
import android.app.Activity
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.evlaLin.mediation.sdk.enums.SdkInitState

/**
 * IronSource(LevelPlay) 初始化回调。
 *
 * 成功时记录初始化状态并加载广告；失败时最多重试两次，之后重置计数器。
 */
internal class LevelPlayInitCallback(
    private val activity: Activity,
    private val placement: String
) : LevelPlayInitListener {

    /** IronSource SDK 初始化失败 */
    override fun onInitFailed(error: LevelPlayInitError) {
        AdShowManager.setInitState(SdkInitState.FAIL)
        AdShowManager.setInitErrorDetail(
            StringDecoder.decode("", "") + error.errorCode + StringDecoder.decode("", "") + error.errorMessage
        )
        ThinkingAnalyticsHelper.reportEventWithState(
            error.errorCode,
            StringDecoder.decode("", ""),
            error.errorMessage,
            false
        )
        // Trace: the first failure makes the count 1 and retries, the second makes it 2 and
        // retries, and the third makes it 3, so no retry happens and the count resets to 0.
        LevelPlayMediation.sessionCount++
        if (LevelPlayMediation.sessionCount < 3) {
            AppLogger.logDebugWithTag(
                AppLogger.tag,
                StringDecoder.decode("", "") + LevelPlayMediation.sessionCount + StringDecoder.decode("", "") + error.errorMessage
            )
            LevelPlayMediation.showAd(activity, placement)
        } else {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            LevelPlayMediation.sessionCount = 0
        }
    }

    /** IronSource SDK 初始化成功 */
    override fun onInitSuccess(configuration: LevelPlayConfiguration) {
        AdShowManager.setInitState(SdkInitState.SUCCESS)
        AdShowManager.setInitErrorDetail("")
        // Set only on success; on failure this flag is left unchanged.
        LevelPlayMediation.initialized = true
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
        ThinkingAnalyticsHelper.reportEventWithState(
            0,
            StringDecoder.decode("", ""),
            "",
            true
        )
        // Ads are requested only after initialization has succeeded.
        AdManager.loadAds()
    }
}
