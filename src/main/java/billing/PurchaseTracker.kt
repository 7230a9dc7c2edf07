/*
 * Holds purchase state shared by the billing code and reports completed purchases. PurchaseJob
 * uses getProductType to turn a product's cached ProductInfo into a type code before creating an
 * order. trackPurchase reads the price and currency from either the subscription offer or the
 * one-time offer. It sends them to ThinkingTracker and, when the SDK config has an IAP revenue
 * token, also to Adjust and AdStrategyManager. Afterwards it sends a separate Adjust event for
 * each product once, and records that in KeyValueStore. Apart from the concurrent map, the
 * collections are plain mutable fields with no locking.
 */
package billing

import ad.show.SdkCore
import app.strategy.AdStrategyManager
import app.util.EventLogger
import app.util.JsonUtils
import app.util.KeyValueStore
import app.util.ThinkingTracker
import codec.StringDecoder
import android.text.TextUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.evlaLin.mediation.sdk.FoolTools
import com.evlaLin.mediation.sdk.enums.SkuProductType
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo
import java.util.concurrent.ConcurrentHashMap

object PurchaseTracker {
    var currentProduct: String? = null
    var debug = false
    var enabled = false
    var callback: BillingManager? = null
    val skuList = ArrayList<Any>()
    val purchaseList = ArrayList<Any>()
    /**
     * getProductType searches this list; a product id not found here is treated as type code 1.
     */
    val productInfos = ArrayList<ProductInfo>()
    /**
     * Holds an optional extra value per product id, which is added as one more Adjust callback
     * parameter when an entry exists.
     */
    val productParams = HashMap<String, String>()
    val productTypes = HashMap<String, Any>()
    val concurrentMap = ConcurrentHashMap<Any, Any>()

    // Throws unless the app is signed with one of the configured signatures
    fun checkSdkSign() {
        // When no signature list is configured, the check is skipped and nothing is thrown.
        // Otherwise each key is trimmed and the first match returns.
        SdkCore.sdkSignList?.let { signList ->
            for (signKey in signList) {
                if (FoolTools.isYou(SdkCore.getContext(), signKey!!.trim())) {
                    EventLogger.logDebug(EventLogger.TAG, StringDecoder.decode("", ""))
                    return
                }
            }
            throw IllegalArgumentException(StringDecoder.decode("", ""))
        }
    }

    /**
     * CONSUMABLE maps to 2, SUBSCRIPTION to 3, and any other type or an unknown product to 1.
     * These codes differ from the ones trackPurchase gives ThinkingTracker, where a consumable is
     * 1.
     */
    fun getProductType(productId: String): Int {
        val productInfo = productInfos.find { it.product == productId }
        return when (productInfo?.skuProductType) {
            SkuProductType.CONSUMABLE -> 2
            SkuProductType.SUBSCRIPTION -> 3
            else -> 1
        }
    }

    fun trackPurchase(purchaseInfo: PurchaseInfo, eventName: String) {
        var priceMicros: Long? = null
        var currencyCode: String? = null

        if (purchaseInfo.skuProductType == SkuProductType.SUBSCRIPTION) {
            // Only the first offer's first pricing phase is read. A null anywhere in the chain
            // leaves price and currency null, so 0.0 is reported as revenue.
            priceMicros = purchaseInfo.productInfo?.subscriptionOfferDetails
                ?.get(0)?.pricingPhases?.pricingPhaseList
                ?.get(0)?.priceAmountMicros
            currencyCode = purchaseInfo.productInfo?.subscriptionOfferDetails
                ?.get(0)?.pricingPhases?.pricingPhaseList
                ?.get(0)?.priceCurrencyCode

            // Prices arrive in micros, so 4990000 becomes 4.99. Type code 3 marks a subscription.
            ThinkingTracker.trackPurchase(
                priceMicros?.div(1000000.0) ?: 0.0,
                3,
                purchaseInfo.orderId,
                purchaseInfo.product,
                purchaseInfo.productInfo?.name ?: purchaseInfo.product,
                currencyCode ?: StringDecoder.decode("", ""),
                eventName
            )

            val config = SdkCore.loadSdkConfig()

            // The Adjust revenue event and the AdStrategyManager report go out only when the
            // trimmed token is non-empty. A null config or a whitespace-only token skips both, but
            // ThinkingTracker has already been called.
            val name: String? = config?.adjust_config?.sdk_iap_revenue_token?.trim()
            if (!TextUtils.isEmpty(name)) {
                val revenue = AdjustEvent(name)
                revenue.setRevenue(priceMicros?.div(1000000.0) ?: 0.0, currencyCode ?: StringDecoder.decode("", ""))
                revenue.addCallbackParameter(StringDecoder.decode("", ""), purchaseInfo.orderId)
                revenue.addCallbackParameter(StringDecoder.decode("", ""), eventName)
                revenue.addCallbackParameter(StringDecoder.decode("", ""), purchaseInfo.product)
                revenue.addCallbackParameter(StringDecoder.decode("", ""), purchaseInfo.productInfo?.name ?: purchaseInfo.product)
                // The extra parameter is added only when productParams has an entry for this
                // product.
                if (productParams.containsKey(purchaseInfo.product)) {
                    revenue.addCallbackParameter(StringDecoder.decode("", ""), productParams[purchaseInfo.product])
                }
                Adjust.trackEvent(revenue)
                AdStrategyManager.reportPurchase(purchaseInfo.product, purchaseInfo.productInfo?.name ?: purchaseInfo.product, priceMicros?.div(1000000.0) ?: 0.0, currencyCode ?: StringDecoder.decode("", ""), purchaseInfo.orderId)
            }
        } else {
            // One-time products have a single offer. Below, the type code is 1 for CONSUMABLE and
            // 2 for any other non-subscription type.
            priceMicros = purchaseInfo.productInfo?.oneTimePurchaseOfferDetails?.priceAmountMicros
            currencyCode = purchaseInfo.productInfo?.oneTimePurchaseOfferDetails?.priceCurrencyCode

            ThinkingTracker.trackPurchase(
                priceMicros?.div(1000000.0) ?: 0.0,
                if (purchaseInfo.skuProductType == SkuProductType.CONSUMABLE) 1 else 2,
                purchaseInfo.orderId,
                purchaseInfo.product,
                purchaseInfo.productInfo?.name ?: purchaseInfo.product,
                currencyCode ?: StringDecoder.decode("", ""),
                eventName
            )

            val config = SdkCore.loadSdkConfig()

           val name:  String? = config?.adjust_config?.sdk_iap_revenue_token?.trim()
            if (!TextUtils.isEmpty(name)) {
                val revenue = AdjustEvent(name)
                revenue.setRevenue(priceMicros?.div(1000000.0) ?: 0.0, currencyCode ?: StringDecoder.decode("", ""))
                revenue.addCallbackParameter(StringDecoder.decode("", ""), purchaseInfo.orderId)
                revenue.addCallbackParameter(StringDecoder.decode("", ""), eventName)
                revenue.addCallbackParameter(StringDecoder.decode("", ""), purchaseInfo.product)
                revenue.addCallbackParameter(StringDecoder.decode("", ""), purchaseInfo.productInfo?.name ?: purchaseInfo.product)
                if (productParams.containsKey(purchaseInfo.product)) {
                    revenue.addCallbackParameter(StringDecoder.decode("", ""), productParams[purchaseInfo.product])
                }
                Adjust.trackEvent(revenue)
                AdStrategyManager.reportPurchase(purchaseInfo.product, purchaseInfo.productInfo?.name ?: purchaseInfo.product, priceMicros?.div(1000000.0) ?: 0.0, currencyCode ?: StringDecoder.decode("", ""), purchaseInfo.orderId)
            }
        }

        // Each product's own Adjust event is sent only once
        val key = StringDecoder.decode("", "") + purchaseInfo.product
        // The flag is keyed by a decoded prefix plus the product id, so a product that is already
        // flagged only logs an error and sends nothing.
        if (KeyValueStore.getBoolean(key, false)) {
            EventLogger.logError(EventLogger.TAG, StringDecoder.decode("", "") + key + StringDecoder.decode("", ""))
        } else {
            // The token map is looked up with the same prefixed key. The flag is set only after
            // the event is tracked, so a product with no configured token stays unflagged and is
            // checked again on its next purchase.
            if (AdStrategyManager.purchaseEventTokens?.containsKey(key) == true) {
                val adjustEvent = AdjustEvent(AdStrategyManager.purchaseEventTokens?.get(key))
                Adjust.trackEvent(adjustEvent)
                EventLogger.logDebug(EventLogger.TAG, StringDecoder.decode("", "") + JsonUtils.toJson(adjustEvent) + StringDecoder.decode("", ""))
                KeyValueStore.putBoolean(key, true)
            } else {
                EventLogger.logError(EventLogger.TAG, StringDecoder.decode("", "") + key + StringDecoder.decode("", ""))
            }
        }
    }
}
