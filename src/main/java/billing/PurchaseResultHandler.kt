/*
 * Turns a four-argument purchase callback into BillingManager actions for one product type and
 * purchase. invoke converts the code and hands off to handleResult. A success goes to
 * acknowledgePurchase, while a failure is posted to the main thread and reported as a
 * PLATFORM_ERROR through PurchaseErrorReporter.
 */
package billing

import android.os.Handler
import android.os.Looper
import app.util.ThinkingTracker
import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.enums.ProductType
import com.evlaLin.mediation.sdk.models.BillingResponse
import com.evlaLin.mediation.sdk.models.PurchaseInfo
import strings.StringDecoder

/**
 * 购买结果处理器
 *
 * 作为购买回调的函数式接口实现，将购买结果路由到 BillingManager 的确认和错误处理。
 *
 * 核心职责:
 * - 接收购买结果回调并分派至 handleResult
 * - 购买成功时: 非 COMBINED 商品触发 ThinkingData 事件追踪，然后调用 acknowledgePurchase
 * - 购买失败时: 非 COMBINED 商品触发 ThinkingData 事件追踪，然后通过 Handler 切换到主线程
 *   调用 reportPlatformError 上报平台错误
 */
class PurchaseResultHandler(
    val productType: ProductType,
    val purchaseInfo: PurchaseInfo,
    val callback: BillingManager
) : Function4<Boolean, String?, Number, String, Any?> {

    override fun invoke(
        success: Boolean,
        signature: String?,
        responseCode: Number,
        errorMessage: String
    ): Any? {
        // toInt truncates fractional codes, so 3.7 becomes 3; the callback always returns true
        // whatever the outcome.
        handleResult(responseCode.toInt(), signature, errorMessage, success)
        return true
    }

    fun handleResult(responseCode: Int, signature: String?, errorMessage: String, success: Boolean) {
        if (success) {
            if (productType != ProductType.COMBINED) {
                val product = purchaseInfo.product
                // A success is tracked with code 0 and an empty message.
                ThinkingTracker.trackPurchaseResult(product, true, true, signature, 0, "")
            }
            // The last argument is true exactly when the product is not COMBINED, which matches
            // whether tracking ran above.
            callback.acknowledgePurchase(purchaseInfo, signature, productType != ProductType.COMBINED)
        } else {
            if (productType != ProductType.COMBINED) {
                val product = purchaseInfo.product
                ThinkingTracker.trackPurchaseResult(product, false, false, signature, responseCode, errorMessage)
            }
            // Posting to the main looper keeps the Toast shown by reportResponse on the main
            // thread. Only the code is forwarded, so errorMessage reaches the tracker but not the
            // report.
            Handler(Looper.getMainLooper()).post { reportPlatformError(callback, responseCode) }
        }
    }

    companion object {
        @JvmStatic
        fun reportPlatformError(callback: BillingManager, responseCode: Int) {
            // Without a BillingManager listener nothing is reported: no toast, no SDK listener
            // call and no attribution timeout.
            if (callback.listener != null) {
                // The type is always PLATFORM_ERROR, so the BILLING_ERROR filter in reportResponse
                // never drops it.
                PurchaseErrorReporter.reportResponse(
                    callback,
                    BillingResponse(ErrorType.PLATFORM_ERROR, StringDecoder.decode("", ""), responseCode)
                )
            }
        }
    }
}
