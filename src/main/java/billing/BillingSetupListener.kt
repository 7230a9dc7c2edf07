/*
 * Reacts to the billing client's connection events on behalf of a BillingManager. A successful
 * setup marks the manager connected and requests product details for the product and subscription
 * ID lists. Any failed setup, or a later disconnect, clears the connected flag and asks the
 * manager to schedule a retry.
 */
package billing

import strings.StringDecoder

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

class BillingSetupListener(
    private val manager: BillingManager,
    private val productIds: ArrayList<String>,
    private val subscriptionIds: ArrayList<String>
) : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Cleared first so that every non-OK result leaves the manager marked as disconnected.
        manager.isConnected = false

        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                manager.isConnected = true
                manager.logMessage(StringDecoder.decode("", ""))

                // Each list is queried only when it is non-empty, so a manager given no
                // subscriptions issues just one query.
                if (productIds.isNotEmpty()) {
                    manager.querySkuDetails(StringDecoder.decode("", ""), productIds)
                }

                if (subscriptionIds.isNotEmpty()) {
                    manager.querySkuDetails(StringDecoder.decode("", ""), subscriptionIds)
                }
            }

            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                manager.logMessage(StringDecoder.decode("", ""))
                manager.scheduleRetry()
            }

            else -> {
                manager.logMessage(StringDecoder.decode("", ""))
                manager.scheduleRetry()
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        manager.isConnected = false
        manager.logMessage(StringDecoder.decode("", ""))
        manager.scheduleRetry()
    }
}
