/*
 * Consumes a purchase by looking up the product's type code through PurchaseTracker and passing
 * the product, that code and a PurchaseResultHandler to PurchaseHelper.consume on the IO
 * dispatcher. The suspend call returns once that block completes.
 */
package billing

import app.strategy.PurchaseHelper

import com.evlaLin.mediation.sdk.enums.ProductType
import com.evlaLin.mediation.sdk.models.PurchaseInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ConsumeCoroutine {
    suspend fun ConsumeCoroutine(purchaseInfo: PurchaseInfo, productType: ProductType, manager: BillingManager) {
        val productTypeCode = PurchaseTracker.getProductType(purchaseInfo.product)
        val resultHandler = PurchaseResultHandler(productType, purchaseInfo, manager)
        withContext(Dispatchers.IO) {
            PurchaseHelper.consume(
                purchaseInfo.product,
                productTypeCode,
                resultHandler
            )
        }
    }
}
