/*
 * Starts a purchase order for one product by looking up its type code in PurchaseTracker and
 * passing PurchaseHelper a PurchaseCallback that wraps the manager, activity and product id.
 */
package billing

import android.app.Activity
import app.strategy.PurchaseHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PurchaseJob(
    private val productId: String,
    private val callback: BillingManager,
    private val activity: Activity,
) {
    suspend fun run() {
        val isDebug = PurchaseTracker.debug
        val productType = PurchaseTracker.getProductType(productId)
        // Order creation runs on the IO dispatcher, so run must be called from a coroutine.
        withContext(Dispatchers.IO) {
            PurchaseHelper.getInstance().createOrder(
                PurchaseCallback(
                    callback, activity, productId
                ),
                productId,
                productType
            )
        }
    }
}
