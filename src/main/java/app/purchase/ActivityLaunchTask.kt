/*
 * Starts a purchase for one product by looking up its product type and running a CreateOrderJob,
 * with a PurchaseCallback built from the manager, activity, product ID and offer token as its
 * listener.
 */
package app.purchase

import android.app.Activity
import app.ads.CreateOrderJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ActivityLaunchTask(
    private val productId: String, 
    private val billingManager: BillingManager,
    private val activity: Activity, 
    private val offerToken: String
) {
    
    suspend fun run() {
        var productType = PurchaseTracker.getProductType(productId)
        val listener = PurchaseCallback(billingManager, activity, productId, offerToken)
        // The order job runs on the IO dispatcher, and run suspends until that job's run returns.
        withContext(Dispatchers.IO) {
            CreateOrderJob(
                productId,
                listener,
                productType
            ).run()
        }
    }
}
