/*
 * When AdStrategyManager.rewardEnabled is set, this action installs a one-shot
 * ConsentResultCallback on AppUtil and feeds it a decision based on values stored in
 * KeyValueStore. Otherwise it calls SdkCore.checkAndStartSdk(true) directly. The Boolean argument
 * is ignored, and the result is always true.
 */
package ad.show

import android.app.Activity
import app.consent.AppUtil
import app.strategy.AdStrategyManager
import app.util.KeyValueStore
import app.device.AppLogger as Logs
import kotlin.jvm.internal.Ref

/**
 * 隐私授权初始化动作
 *
 * 根据广告策略配置，判断是否需要显示隐私授权弹窗：
 *   - 如果开关已开启，设置授权结果回调，并根据本地存储的值触发回调
 *   - 如果未开启，直接通知初始化完成
 */
class ConsentInitAction(
    private val activity: Activity
) : (Boolean) -> Boolean {

    override fun invoke(p1: Boolean): Boolean {
        if (AdStrategyManager.rewardEnabled) {
            Logs.logDebug(StringDecoder.decode("", ""))

            // 设置授权结果回调，回调只生效一次
            val called = Ref.BooleanRef()
            // The callback is installed before the stored values are read, because both branches
            // below reach it only through AppUtil.resultCallback.
            AppUtil.resultCallback = ConsentResultCallback(
                called = called,
                activity = activity
            )

            val storedFlag = KeyValueStore.getBoolean(
                StringDecoder.decode("", ""),
                false
            )

            // A stored true flag reports false, so no dialog is shown. Otherwise the result is
            // true only when the stored string is in AppUtil.lookupStrings.
            if (storedFlag) {
                AppUtil.resultCallback?.onCall(false)
            } else {
                // 存储的值在 lookupStrings 中时回调 true
                val storedValue = KeyValueStore.getString(
                    StringDecoder.decode("", ""),
                    ""
                )
                AppUtil.resultCallback?.onCall(AppUtil.lookupStrings.contains(storedValue))
            }
        } else {
            // 开关未开启，直接通知初始化完成
            Logs.logDebug(StringDecoder.decode("", ""))
            SdkCore.checkAndStartSdk(true)
        }
        return true
    }
}
