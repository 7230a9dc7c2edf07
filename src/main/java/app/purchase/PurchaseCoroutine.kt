/*
 * Starts order creation for a purchase. It wraps the product, its type and the BillingManager in a
 * CountMessageFormatter and runs CreateOrderJob with the product id and the type that
 * PurchaseTracker reports for it.
 */
package app.purchase

import app.ads.CreateOrderJob
import com.evlaLin.mediation.sdk.enums.ProductType
import com.evlaLin.mediation.sdk.models.PurchaseInfo

suspend fun purchaseCoroutine(
    product: PurchaseInfo,
    instance: ProductType,
    launcher: BillingManager,
) {
    val s = PurchaseTracker.initialized
    val s2 = product.product
    val s3 = PurchaseTracker.getProductType(s2)
    val s4 = product.product
    val purchaseConfig = CountMessageFormatter(instance, product, launcher)
    // Switches to the IO dispatcher to create the order
    CreateOrderJob(s4, purchaseConfig, s3).run()
}
