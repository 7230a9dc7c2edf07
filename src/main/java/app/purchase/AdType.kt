/*
 * Submits a completed purchase through SubmitOrderJob and then acts on the check result the job
 * hands back. run stores the purchased product in PurchaseTracker.sessionId, then runs the job on
 * the IO dispatcher with a ValidationCheck that forwards every callback to processCheck.
 * processCheck writes MMKV entries right away. On a positive flag it posts work to the billing
 * manager's main handler that logs, records the product by SKU type and calls
 * PurchaseTracker.reportPurchase; on a negative flag it posts a CONSUME_ERROR to
 * PurchaseErrorHandler. The posted work only runs its body when billingManager.callback is
 * non-null at the moment it executes.
 */
package app.purchase

import ad.callbacks.StringWithSuffix
import app.ads.ApiClient
import app.ads.SubmitOrderJob
import app.device.AppLogger
import app.device.MmkvStorage
import strings.StringDecoder as StringDecryptor
import com.evlaLin.mediation.sdk.bean.SDKConfig
import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.enums.SkuProductType
import com.evlaLin.mediation.sdk.models.BillingResponse
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AdType(
    val `purchaseInfo`: PurchaseInfo,
    val `config`: SDKConfig,
    val `quantity`: Int,
    val `currency`: String,
    val `price`: Double,
    val `productId`: String?,
    val `notifyUrl`: String,
    val `payerName`: String,
    val `productInfo`: ProductInfo,
    val `extra`: String,
    val `billingManager`: BillingManager,
    val `success`: Boolean
) {

    suspend fun run() {
        // Set before the job starts, so sessionId holds the product of the most recent run.
        PurchaseTracker.sessionId = purchaseInfo.product
        // The four callback values map in order to processCheck's success flag, error code, error
        // message and the extra flag passed to reportPurchase; check returns true whatever
        // processCheck does.
        val check = object : ValidationCheck {
            override fun check(
                `flag`: Boolean,`qty12`: Int,`res`: String,`iswsw42`: Boolean
            ): Boolean {
                processCheck(
                    flag,
                    qty12,
                    res, 
                    iswsw42,
                    payerName, 
                    extra, 
                    notifyUrl, 
                    purchaseInfo, 
                    productInfo,
                    billingManager, 
                    success
                )
                return true
            }
        }
        withContext(Dispatchers.IO) {
            SubmitOrderJob(
                config.sdk_app_id,
                check,
                purchaseInfo.originalJson,
                purchaseInfo.signature,
                quantity,
                purchaseInfo.product,
                currency,
                price,
                productId!!,
                notifyUrl
            ).run()
        }
    }
    
    /**
     * Always returns true. Its parameters shadow the class properties of the same names, so the
     * values passed in at the call site are the ones used.
     */
    private fun processCheck(
        `dasd6`: Boolean,
        `asd2`: Int,
        `ll`: String,
        `nod`: Boolean,
        `payerName`: String,
        `extra`: String,
        `notifyUrl`:String,
        `purchaseInfo`: PurchaseInfo,
        `productInfo`:ProductInfo,
        `billingManager`:BillingManager,
        `success6`:Boolean,
    ):Boolean{
        val a = true

        val d3 = StringDecryptor.decrypt("", "")

        // Runs before the success test, so on both branches notifyUrl is stored under a key ending
        // in payerName and an empty string under a key ending in the product.
        MmkvStorage.putString(d3+payerName,notifyUrl)
        MmkvStorage.putString(StringDecryptor.decrypt("", "")+productInfo.product,"")

        if (`dasd6`) {
            // The success flag is stored as true under the key held in extra.
            MmkvStorage.putBoolean(extra,a)

            // Consumables skip the tracker sets and only get the per-product flag and the report.
            if (purchaseInfo.skuProductType == SkuProductType.CONSUMABLE) {
                // The callback is checked when the posted block runs, not when it is posted; if it
                // is null by then, the flag is not written and nothing is reported.
                `billingManager`.mainHandler.post {
                    if (`billingManager`.callback != null) {
                        AppLogger.logDebugWithTag(
                            StringDecryptor.decrypt("", ""),
                            StringDecryptor.decrypt("", "") + purchaseInfo.product + StringDecryptor.decrypt("", "") + `nod`
                        )
                        var `sd3` = StringWithSuffix.buildStringWith("", "", StringBuilder(), purchaseInfo.product)
                        MmkvStorage.putBoolean(`sd3`, true)
                        PurchaseTracker.reportPurchase(
                            purchaseInfo,
                            `nod`,
                            notifyUrl,
                            `success6`
                        )
                    }
                }
            } else {
                `billingManager`.mainHandler.post {
                    if (`billingManager`.callback != null) {
                        AppLogger.logDebugWithTag(
                            StringDecryptor.decrypt("", ""),
                            StringDecryptor.decrypt("", "") + purchaseInfo.product +  StringDecryptor.decrypt("", "") + `nod`
                        )


                        when (purchaseInfo.skuProductType) {
                            SkuProductType.NON_CONSUMABLE -> {
                                // The purchase is queued in listeners only when knownTokens.add
                                // reports the product as newly added, so a repeated product is not
                                // queued twice.
                                if (PurchaseTracker.knownTokens.add(purchaseInfo.product)) {
                                    PurchaseTracker.listeners.add(purchaseInfo)
                                }
                                var `sd3` = StringWithSuffix.buildStringWith(
                                    "", "", StringBuilder(), purchaseInfo.product)
                                MmkvStorage.putBoolean(`sd3`, true)
                            }
                            SkuProductType.SUBSCRIPTION -> {
                                // Subscriptions use knownOrderIds and pendingPurchases the same
                                // way, but set no MMKV flag.
                                if (PurchaseTracker.knownOrderIds.add(purchaseInfo.product)) {
                                    PurchaseTracker.pendingPurchases.add(purchaseInfo)
                                }
                            }
                            // A null SKU type throws on the main thread inside the posted block;
                            // any other type falls through to the report.
                            null -> throw NoWhenBranchMatchedException()
                            else -> {}
                        }
                        PurchaseTracker.reportPurchase(purchaseInfo, `nod`, notifyUrl, `success6`)
                    }
                }
            }
        } else {
            // On failure the message text is logged at once, and the same text with the code
            // becomes the error passed on.
            val d = StringWithSuffix.buildStringWith("", "", StringBuilder(), `ll`)
            `billingManager`.logDebug(d)

            `billingManager`.mainHandler.post {
                if (`billingManager`.callback != null) {
                    PurchaseErrorHandler.handle(
                        `billingManager`,
                        BillingResponse(ErrorType.CONSUME_ERROR, `ll`, `asd2`)
                    )
                }
            }
        }

        return a
    }
}
