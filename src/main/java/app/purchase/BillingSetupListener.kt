/*
 * Handles the outcome of connecting the Play BillingClient. A successful setup logs, sets
 * retryDelayMillis to 1000 ms and queries product details for each non-empty product list. Any
 * other response code logs and calls scheduleReconnect.
 */
package app.purchase

import strings.StringDecoder as StringDecryptor
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.QueryProductDetailsParams

class BillingSetupListener(
    private val billingManager: BillingManager,
    private val allProductIds: List<QueryProductDetailsParams.Product>,
    private val subscriptionIds: List<QueryProductDetailsParams.Product>
) : BillingClientStateListener {
    
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                billingManager.logDebug(
                    StringDecryptor.decrypt("", "")
                )
                // Only a successful setup writes retryDelayMillis in this class.
                billingManager.retryDelayMillis = 1000L
                // Each list is queried in its own call with its own first argument, and an empty
                // list causes no query at all.
                if (allProductIds.isNotEmpty()) {
                    billingManager.queryProductDetails(StringDecryptor.decrypt("", ""), allProductIds)
                }
                if (subscriptionIds.isNotEmpty()) {
                    billingManager.queryProductDetails(StringDecryptor.decrypt("", ""), subscriptionIds)
                }
            }

            // BILLING_UNAVAILABLE and every other failure code take the same action; only the
            // logged text differs.
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                billingManager.logDebug(
                    StringDecryptor.decrypt("", "")
                )
                billingManager.scheduleReconnect()
            }

            else -> {
                billingManager.logDebug(
                    StringDecryptor.decrypt("", "")
                )
                billingManager.scheduleReconnect()
            }
        }
    }

    /**
     * A disconnect only logs; no reconnect is started from here.
     */
    override fun onBillingServiceDisconnected() {
        billingManager.logDebug(StringDecryptor.decrypt("", ""))
    }
}
