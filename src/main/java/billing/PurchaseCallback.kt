/*
 * Receives the four-argument result of a pre-purchase check for one product. On success it starts
 * the manager's billing flow for that product, and on failure it reports a platform error to the
 * manager on the main thread. Both outcomes are tracked.
 */
package billing

import app.util.ThinkingTracker

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.models.BillingResponse

class PurchaseCallback(
    private val manager: BillingManager,
    private val activity: Activity,
    private val productId: String
) : Function4<Boolean, String?, Int, String, Any> {
companion object {
    fun reportError(manager: BillingManager, message: String, code: Int) {
    // No report is built when the manager has no listener to receive it.
    if (manager.listener == null) return
    PurchaseErrorReporter.reportResponse(manager, BillingResponse(ErrorType.PLATFORM_ERROR, message, code))
}
}
    /**
     * Reorders the arguments for onResult and always returns true.
     */
    override fun invoke(success: Boolean, detail: String?, code: Int, message: String): Any {
        onResult(code, detail, message, success)
        return true
    }

    fun onResult(code: Int, detail: String?, message: String, success: Boolean) {
        if (success) {
            manager.launchBillingFlow(activity, productId)
            ThinkingTracker.trackDetailed(productId, false, true, detail, 0, "")
        } else {
            ThinkingTracker.trackDetailed(productId, false, false, detail, code, message)
            val handler = Handler(Looper.getMainLooper())
            handler.post { reportError(manager, message, code) }
        }
    }
}
