/*
 * Turns the verification result for one purchase into tracking and billing-manager calls. A
 * verified result is tracked as a success, then passed to processPurchaseToken. An unverified
 * result is tracked with its response code and tk, then reported as a PLATFORM_ERROR on the main
 * handler. For ProductType.COMBINED both tracking calls are skipped.
 */
package app.purchase

import app.util.ThinkingTracker
import strings.StringDecoder as StringDecryptor
import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.enums.ProductType
import com.evlaLin.mediation.sdk.models.BillingResponse
import com.evlaLin.mediation.sdk.models.PurchaseInfo

class CountMessageFormatter(
    val productType: ProductType,
    val purchaseInfo:PurchaseInfo,
    val billingManager: BillingManager,
) : ResultListener {
    
    override fun onResult(responseCode: Int, message: String,tk:String, verified: Boolean) {
        if (verified) {

            // For enum constants, the identity check !== gives the same result as !=.
            if (productType !== ProductType.COMBINED){
                ThinkingTracker.trackDetailed(
                    purchaseInfo.product,
                    true,
                    true,
                    message,
                    0,
                    ""
                )
            }
            // mode is false only for COMBINED, matching the skipped tracking above.
            billingManager.processPurchaseToken(purchaseInfo,message, mode = productType != ProductType.COMBINED)
        } else {

            if (productType !== ProductType.COMBINED) {
                ThinkingTracker.trackDetailed(
                    purchaseInfo.product,
                    false,
                    false,
                    message,
                    responseCode,
                    tk
                )
            }

            // The error is raised on the main handler, and only when a callback is set at the time
            // the block runs; responseCode is passed through unchanged.
            billingManager.mainHandler.post {
               
                if (billingManager.callback != null) {
                    PurchaseErrorHandler.handle(
                        billingManager,
                        BillingResponse(
                            ErrorType.PLATFORM_ERROR,
                            StringDecryptor.decrypt("",""),
                            responseCode
                        )
                    )
                }
            }
        }
    }

}
