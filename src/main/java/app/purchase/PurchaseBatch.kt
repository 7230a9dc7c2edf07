/*
 * Holds product id, purchase and pending-detail string lists as one value with data-class equality
 * and copy.
 */
package app.purchase

data class PurchaseBatch(
    val productIds: List<String>,
    val purchases: List<String>,
    val pendingDetails: List<String>
)
