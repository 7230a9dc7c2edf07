/*
 * This callback acts only on the first result for its shared BooleanRef. A true result shows the
 * consent dialog on the main thread, with a PurchaseStore as its callback. A false result starts
 * the SDK. Later calls are ignored.
 */
package ad.show

import android.app.Activity
import app.consent.AppUtil
import app.device.AppLogger as Logs
import app.util.ThreadUtils
import com.evlaLin.mediation.sdk.bean.WCallback
import kotlin.jvm.internal.Ref

/**
 * 授权判断结果回调
 *
 * 只处理第一次回调：结果为 true 时在主线程显示授权弹窗，否则直接通知初始化完成。
 */
class ConsentResultCallback(
    private val called: Ref.BooleanRef,
    private val activity: Activity
) : WCallback<Any?> {

    /**
     * A null or non-Boolean argument throws at this cast.
     */
    override fun onCall(p0: Any?) {
        onCall(p0 as Boolean)
    }

    fun onCall(p0: Boolean) {
        if (called.element) return
        Logs.logDebug(StringDecoder.decode("", "") + p0)
        called.element = true
        if (p0) {
            ThreadUtils.runOnMain {
                showConsentDialog(activity)
            }
        } else {
            SdkCore.checkAndStartSdk(true)
        }
    }

    companion object {
        fun showConsentDialog(activity: Activity) {
            AppUtil.showConsentDialog(activity, PurchaseStore())
        }
    }

}
