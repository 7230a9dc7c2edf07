package app.purchase

import android.app.Activity
import app.ads.ApiClient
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
        val listener = OrderCreationListener(billingManager, activity, productId, offerToken)
        withContext(Dispatchers.IO) {
            ApiClient.CreateOrderJob(
                productId,
                listener,
                productType
            )
        }
    }
}
