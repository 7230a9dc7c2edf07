/*
 * Sends a completed purchase as a pay request on the IO dispatcher and routes the answer back to
 * the main thread. run starts the request, and handlePurchaseResult stores values in KeyValueStore
 * and picks a notifier by outcome and product type. The notifiers update the shared
 * PurchaseTracker collections, set a per-product flag and call the SDK listener. Each notifier
 * does nothing when the manager has no listener.
 */
package billing

import strings.StringDecoder

import ad.show.CounterKeyFactory
import ad.show.SdkCallbacks

import app.strategy.PurchaseHelper

import app.util.AppLogger
import app.util.KeyValueStore
import app.util.ThinkingTracker

import android.os.Handler
import android.os.Looper

import com.evlaLin.mediation.sdk.bean.SDKConfig
import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.enums.SkuProductType
import com.evlaLin.mediation.sdk.models.BillingResponse
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PurchaseFlowCoroutine {

    // Result of the pay request: stores the purchase data and dispatches the outcome on the main thread
    fun handlePurchaseResult(
        purchaseInfo: PurchaseInfo,
        userId: String,
        productInfo: ProductInfo,
        manager: BillingManager,
        autoAck: Boolean,
        success: Boolean,
        code: Int,
        message: String,
        retried: Boolean
    ): Any? {
        // The first value is keyed by purchase token and the second by product ID. Both are
        // written whether the request succeeded or not.
        KeyValueStore.putString(StringDecoder.decode("", "") + purchaseInfo.purchaseToken, userId)
        KeyValueStore.putString(StringDecoder.decode("", "") + productInfo.product, "")
        if (success) {
            // Consumable purchases take the consume path, and every other product type, including
            // subscriptions, goes to notifyPurchaseSuccess.
            if (purchaseInfo.skuProductType == SkuProductType.CONSUMABLE) {
                Handler(Looper.getMainLooper()).post { PurchaseFlowCoroutine.notifyConsumeSuccess(manager, purchaseInfo, retried, userId, autoAck) }
            } else {
                Handler(Looper.getMainLooper()).post { PurchaseFlowCoroutine.notifyPurchaseSuccess(manager, purchaseInfo, retried, userId, autoAck) }
            }
        } else {
            manager.logMessage(CounterKeyFactory.buildKey("", "", StringBuilder(), message))
            Handler(Looper.getMainLooper()).post { PurchaseFlowCoroutine.notifyConsumeError(manager, message, code) }
        }
        return true
    }
    /**
     * Handles a successful consumable purchase by recording it in pendingOrders under its token,
     * setting the product's flag and firing onPurchaseSuccess. skipTrack carries the retried flag
     * of the pay result, so a retried purchase is not passed to trackPurchase and its JSON is
     * logged instead.
     */
    fun notifyConsumeSuccess(manager: BillingManager, purchaseInfo: PurchaseInfo, skipTrack: Boolean, source: String, autoAck: Boolean) {
        if (manager.listener == null) return
        AppLogger.logDebug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchaseInfo.product + StringDecoder.decode("", "") + skipTrack)
        // A second result for the same token replaces the earlier entry.
        PurchaseTracker.pendingOrders[purchaseInfo.purchaseToken] = purchaseInfo
        KeyValueStore.putBoolean(CounterKeyFactory.buildKey("", "", StringBuilder(), purchaseInfo.product), true)
        SdkCallbacks.listener?.onPurchaseSuccess(purchaseInfo)
        ThinkingTracker.trackEventWithFlag(purchaseInfo.product, source, autoAck)
        if (!skipTrack) {
            PurchaseTracker.trackPurchase(purchaseInfo, source)
        } else {
            AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", "") + purchaseInfo.originalJson)
        }
    }
    fun notifyPurchaseSuccess(manager: BillingManager, purchaseInfo: PurchaseInfo, skipTrack: Boolean, source: String, autoAck: Boolean) {
        if (manager.listener == null) return
        AppLogger.logDebug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchaseInfo.product + StringDecoder.decode("", "") + skipTrack)
        // The lists are deduplicated by product ID, so a repeat purchase of the same product keeps
        // the first entry. Only non-consumables also set the flag, and other product types join
        // neither list.
        if (purchaseInfo.skuProductType == SkuProductType.NON_CONSUMABLE) {
            val exists = PurchaseTracker.skuList.any { it.product == purchaseInfo.product }
            if (!exists) {
                PurchaseTracker.skuList.add(purchaseInfo)
            }
            KeyValueStore.putBoolean(CounterKeyFactory.buildKey("", "", StringBuilder(), purchaseInfo.product), true)
        } else if (purchaseInfo.skuProductType == SkuProductType.SUBSCRIPTION) {
            val exists = PurchaseTracker.purchaseList.any { it.product == purchaseInfo.product }
            if (!exists) {
                PurchaseTracker.purchaseList.add(purchaseInfo)
            }
        }
        PurchaseTracker.pendingOrders[purchaseInfo.purchaseToken] = purchaseInfo
        SdkCallbacks.listener?.onPurchaseSuccess(purchaseInfo)
        ThinkingTracker.trackEventWithFlag(purchaseInfo.product, source, autoAck)
        if (!skipTrack) {
            PurchaseTracker.trackPurchase(purchaseInfo, source)
        } else {
            AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", "") + purchaseInfo.originalJson)
        }
    }
    /**
     * Reports a failed pay request as a CONSUME_ERROR carrying the request's message and code.
     */
    fun notifyConsumeError(manager: BillingManager, message: String, code: Int) {
        if (manager.listener == null) return
        PurchaseErrorReporter.reportResponse(manager, BillingResponse(ErrorType.CONSUME_ERROR, message, code))
    }

    /**
     * resumeRetry and attemptCount are read once, when the request is built, so later changes to
     * these refs do not reach it. source serves both as the request's source and as the user value
     * that handlePurchaseResult stores and tracks.
     */
    suspend fun run(
        purchaseInfo: PurchaseInfo,
        config: SDKConfig,
        productInfo: ProductInfo,
        manager: BillingManager,
        resumeRetry: Ref.IntRef,
        attemptCount: Ref.ObjectRef<String>,
        price: Double,
        currency: String?,
        source: String,
        autoAck: Boolean
    ) {
        // Set before the request, so the current product is recorded even if the request fails.
        PurchaseTracker.currentProduct = purchaseInfo.product
        withContext(Dispatchers.IO) {
            // currency must be non-null here, because a null value throws inside the IO block
            // before the request is sent.
            PurchaseHelper.sendPayRequest(
                config.sdk_app_id,
                purchaseInfo.originalJson,
                purchaseInfo.signature,
                resumeRetry.element,
                purchaseInfo.product,
                attemptCount.element,
                price,
                currency!!,
                source
            ) { success, code, message, retried ->
                handlePurchaseResult(purchaseInfo, source, productInfo, manager, autoAck,
                    success, code, message, retried)
            }
        }
    }
}
