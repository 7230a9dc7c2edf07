package app.purchase

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

data class PurchaseBatch(
    val productIds: ArrayList<String>,
    val purchases: ArrayList<Purchase>,
    val pendingDetails: ArrayList<ProductDetails>
)
