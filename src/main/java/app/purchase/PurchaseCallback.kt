/*
 * Continues a purchase after an earlier step reports its result. On success it looks up the cached
 * product details for productId on the BillingManager. It builds billing flow parameters, adding
 * an offer token for the matching product type, and launches the billing flow on the given
 * activity. On failure it tracks the error and sends it to PurchaseErrorHandler on the manager's
 * main handler.
 */
package app.purchase

import android.app.Activity
import app.util.ThinkingTracker
import com.android.billingclient.api.BillingFlowParams
import com.google.common.collect.ImmutableList
import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.models.BillingResponse

class PurchaseCallback(
    private val launcher: BillingManager,
    private val activity: Activity,
    private val productId: String,
    private val offerToken: String,
) : ResultListener {

    /**
     * b2 decides the branch. When it is true, code and message are ignored and the event is
     * tracked with code 0 and an empty message.
     */
    override fun onResult(code: Int, path: String, message: String, b2: Boolean) {
        if (b2) {
            val billingManager = launcher
            val generator = activity
            val offerToken = offerToken
            val planOfferToken = offerToken
            val productId = productId
            val productDetails = billingManager.productInfoMap[productId]
            if (productDetails == null) {
                billingManager.logDebug(StringDecryptor.decrypt("", ""))
            } else {
                val details = productDetails.productDetails
                // An offer token is set only when the product type equals the decrypted constant
                // and offer details exist. Every other product is launched with its details alone.
                val productDetailsParamsList = if (details.productType == StringDecryptor.decrypt("", "") &&
                    details.subscriptionOfferDetails != null
                ) {
                    // Determine the effective offer token
                    val finalOfferToken = if (planOfferToken.isBlank()) {
                        // If no specific plan token is provided, try to get the default from the first offer
                        details.subscriptionOfferDetails?.get(0)?.offerToken ?: ""
                    } else {
                        planOfferToken
                    }

                    // Build parameters using the determined token
                    ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(details)
                            .setOfferToken(finalOfferToken)
                            .build()
                    )
                } else {
                    ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(details)
                            .build()
                    )
                }

                val paramsBuilder = BillingFlowParams.newBuilder()
                val this_ = paramsBuilder.setProductDetailsParamsList(productDetailsParamsList)
                val build = this_.build()
                val billingClient = billingManager.billingClient
                // If the manager has no billing client yet, the launch is skipped silently with no
                // error reported.
                if (billingClient != null) {
                    billingClient?.launchBillingFlow(generator, build)
                }
            }
            ThinkingTracker.trackDetailed(productId, false, true, path, 0, "")
        } else {
            ThinkingTracker.trackDetailed(productId, false, false, path, code, message)
            // The handler is posted rather than called directly, so the toast and listener work
            // run on the main looper. The callback check happens when the posted block runs, not
            // at post time.
            launcher.mainHandler.post {
                if (launcher.callback != null) {
                    PurchaseErrorHandler.handle(
                        launcher,
                        BillingResponse(ErrorType.PLATFORM_ERROR, message, code)
                    )
                }
            }
        }
    }
}
