/*
 * Handles the LevelPlay init result by writing shared state on InterstitialManager and
 * LevelPlayAdapter and by logging and tracking the outcome. On success it clears the failure text,
 * marks the adapter initialized and refreshes the ad cache. On failure it records the code and
 * message and bumps the shared attempt counter. It then calls showAd again while the count is
 * below 3.
 */
package ads.levelplay

import strings.StringDecoder as StringDecoder2
import ad.show.AdPool
import ad.show.InterstitialManager
import app.device.AppLogger
import app.util.ThinkingTracker
import android.app.Activity
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.evlaLin.mediation.sdk.enums.SdkInitState

/**
 * LevelPlay 初始化回调监听适配器
 *
 * 收到 SDK 初始化结果后：
 * - 更新 InitState（成功/失败）
 * - 打点埋点记录
 * - 初始化成功：刷新广告缓存
 * - 初始化失败：失败次数未达3次时重试，否则放弃并重置计数
 */
class SdkInitListenerAdapter(
    val activity: Activity,
    val adUnitId: String
) : LevelPlayInitListener {

    /** SDK 初始化成功回调 */
    override fun onInitSuccess(config: LevelPlayConfiguration) {
        InterstitialManager.initState = SdkInitState.SUCCESS
        InterstitialManager.initFailureArg = ""
        LevelPlayAdapter.initialized = true
        AppLogger.logDebug(AppLogger.TAG, StringDecoder2.decode("", ""))
        ThinkingTracker.trackResult(0, StringDecoder2.decode("", ""), "", true)

        // The cache refresh runs only after initState and initialized are already set.
        AdPool.refreshAdCache()
    }

    /** SDK 初始化失败回调 */
    override fun onInitFailed(error: LevelPlayInitError) {
        InterstitialManager.initState = SdkInitState.FAIL
        InterstitialManager.initFailureArg = StringDecoder2.decode("", "") + error.errorCode +
            StringDecoder2.decode("", "") + error.errorMessage
        ThinkingTracker.trackResult(error.errorCode, StringDecoder2.decode("", ""), error.errorMessage, false)

        // The counter is incremented before the check, so failures 1 and 2 retry and the third
        // stops, giving at most two retries.
        LevelPlayAdapter.initAttempts++
        if (LevelPlayAdapter.initAttempts < 3) {
            AppLogger.logDebug(
                AppLogger.TAG,
                StringDecoder2.decode("", "") + LevelPlayAdapter.initAttempts +
                    StringDecoder2.decode("", "") + error.errorMessage
            )
            LevelPlayAdapter.showAd(activity, adUnitId)
        } else {
            AppLogger.logDebug(AppLogger.TAG, StringDecoder2.decode("", ""))
            // Resetting to 0 lets a later failure cycle count again from the start.
            LevelPlayAdapter.initAttempts = 0
        }
    }
}
