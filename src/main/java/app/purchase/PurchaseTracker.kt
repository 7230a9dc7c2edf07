/*
 * Reports completed in-app purchases to several analytics and attribution channels and keeps a
 * running paid total. collectProductIds fills productPrices with configured dollar prices keyed by
 * product id, and reportPurchase reads that map for the local price, the stored total and an
 * Adjust callback parameter. reportPurchase indexes the purchase by token, notifies the SDK
 * listener and sends tracking events first. For purchases not flagged as restored, it then sends
 * revenue to ThinkingTracker, EventReporter, Adjust, Firebase and Facebook in that order.
 * getProductType maps a cached product's type to numeric codes, and verifyPendingTargets throws
 * unless a configured sign entry matches the application.
 */
package app.purchase

import ad.callbacks.AdTracker
import ad.show.AppLifecycleTracker
import ad.callbacks.ParamStrings
import ad.show.SdkCore
import ad.callbacks.StringAppender
import ad.callbacks.StringBuilderResolver
import ad.callbacks.StringWithSuffix
import analytics.FacebookEventLogger
import app.strategy.AdStrategyManager
import app.ads.ApiClient
import app.device.AppLogger
import app.device.GsonUtils
import app.device.MmkvStorage
import app.util.ThinkingTracker
import app.event.EventReporter
import strings.StringDecoder
import android.os.Bundle
import android.text.TextUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.facebook.FacebookSdk
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.evlaLin.mediation.sdk.FoolTools
import com.evlaLin.mediation.sdk.bean.Event
import com.evlaLin.mediation.sdk.bean.GpConfig
import com.evlaLin.mediation.sdk.enums.SkuProductType
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo
import org.json.JSONException
import org.json.JSONObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Currency
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object PurchaseTracker {
    var config: BillingManager? = null
    var initialized = false
    val listeners = CopyOnWriteArrayList<PurchaseInfo>()
    val pendingPurchases = CopyOnWriteArrayList<PurchaseInfo>()

    /**
     * Insertion-ordered cache of product details read by getProductType; an id with no entry there
     * counts as code 1.
     */
    val productInfoCache = linkedMapOf<String, ProductInfo>()
    val knownOrderIds = ConcurrentHashMap.newKeySet<String>()
    val knownTokens = ConcurrentHashMap.newKeySet<String>()

    /**
     * Maps the untrimmed product id to its trimmed dollar-price string; unlike the sets above,
     * this is a plain HashMap with no concurrent access guarantees.
     */
    val productPrices = HashMap<String, String>()

    var paused = false
    val orderStates = ConcurrentHashMap<String, Boolean>()
    /**
     * Holds the latest PurchaseInfo per purchase token, so a repeated token overwrites the earlier
     * entry.
     */
    val purchasesByToken = ConcurrentHashMap<String, PurchaseInfo>()

    @Volatile
    var sessionId: String? = null


    /**
     * A null config yields three empty lists. Price keys use the raw productId, but list entries
     * are trimmed, so " a " is stored as the price key " a " and as "a" in the list. An id that
     * appears in several groups keeps the price from the last group, in the order consumable,
     * non-consumable, subscription.
     */
    fun collectProductIds(config: GpConfig?): PurchaseBatch {
        val consumables = mutableListOf<String>()
        val nonConsumables = mutableListOf<String>()
        val subscriptions = mutableListOf<String>()

        config?.consumableIds?.forEach { bean ->
            productPrices[bean.productId] = bean.dollar_price.trim()
            consumables += bean.productId.trim()
        }
        config?.nonConsumableIds?.forEach { bean ->
            productPrices[bean.productId] = bean.dollar_price.trim()
            nonConsumables += bean.productId.trim()
        }
        config?.subscribeIds?.forEach { bean ->
            productPrices[bean.productId] = bean.dollar_price.trim()
            subscriptions += bean.productId.trim()
        }

        return PurchaseBatch(consumables, nonConsumables, subscriptions)
    }


    /**
     * isRestored decides whether any revenue is reported. isRestoredRaw is only sent as a property
     * of the first tracking event.
     */
    fun reportPurchase(info: PurchaseInfo, isRestored: Boolean, originalJson: String, isRestoredRaw: Boolean) {
        // Indexing comes before every other step, so restored purchases and purchases whose later
        // reporting fails are still stored.
        purchasesByToken[info.purchaseToken] = info
        SdkCore.listener?.onPurchaseSuccess(info)

        val productId2 = info.product
        // Local analytics
        try {
            val thinkingAnalyticsAPI = ThinkingTracker.getSdk()
            if (thinkingAnalyticsAPI != null) {
                val propertiesSuccess = JSONObject().apply {
                    put(StringDecoder.decode("", ""), productId2)
                    put(StringDecoder.decode("", ""), isRestoredRaw)
                    put(StringDecoder.decode("", ""), originalJson)
                }
                thinkingAnalyticsAPI.track(StringDecoder.decode("", ""), propertiesSuccess)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (!isRestored) {

            val profile = info.productInfo
            // Store prices arrive in micros: 1_990_000 gives 1.99. When productInfo is missing,
            // the amount is 0.0.
            val amountUsd = profile?.priceAmountMicros?.let { it / 1_000_000.0 } ?: 0.0
            val currencyCode = profile?.priceCurrencyCode ?: StringDecoder.decode("", "")
            val productName = profile?.name ?: info.product

            // --- Revenue SDK Event Reporting ---
            val sourceType = when (info.skuProductType) {
                SkuProductType.CONSUMABLE, SkuProductType.NON_CONSUMABLE -> 1
                SkuProductType.SUBSCRIPTION -> 2
                null -> throw NoWhenBranchMatchedException()
                else -> 3
            }

            val orderId = info.orderId
            val productId = info.product

            AdTracker.trackPurchase(productId, ParamStrings.checkParamString("", "", orderId, "", ""), "", "", productName)

            val currencyType = currencyCode
            // Worked example: 1.99 becomes 1990.0.
            val adaptedAmountCents = amountUsd * 1000
            try {
                val eventParams2 = JSONObject()
                eventParams2.put(StringDecoder.decode("", ""), orderId)
                eventParams2.put(StringDecoder.decode("", ""), productId)
                eventParams2.put(StringDecoder.decode("", ""), productName)
                eventParams2.put(StringDecoder.decode("", ""), sourceType)
                eventParams2.put(StringDecoder.decode("", ""), adaptedAmountCents)
                eventParams2.put(StringDecoder.decode("", ""), currencyType)
                eventParams2.put(StringDecoder.decode("", ""), originalJson)
                val localPriceAmount: Double
                // The configured price is rounded HALF_UP to two places, so "4.99" gives 4.99 and
                // "4.995" gives 5.0. A non-numeric string throws NumberFormatException, which the
                // catch below absorbs, skipping the rest of this block. With no configured price,
                // 0.0 is used and the parameter is left out.
                if (productPrices.containsKey(productId)) {
                    val localPriceValue = productPrices[productId]
                    localPriceAmount = localPriceValue?.let {
                        BigDecimal(it).setScale(2, RoundingMode.HALF_UP).toDouble()
                    } ?: 0.0
                    eventParams2.put(StringDecoder.decode("", ""), localPriceAmount.toFloat())
                } else {
                    localPriceAmount = 0.0
                }
                // the user's paid total in dollars, read by EvlaLinSdk.getPayTotalDollars
                val payTotalKey = StringDecoder.decode("", "")
                // The stored total is a read-add-write sequence in float, for example 3.0 + 4.99 =
                // 7.99. It is skipped when mmkv is null and is not atomic across concurrent calls.
                MmkvStorage.mmkv?.let { it.encode(payTotalKey, it.decodeFloat(payTotalKey, 0f) + localPriceAmount.toFloat()) }

                val thinkingAnalyticsAPI2 = ThinkingTracker.getSdk()
                thinkingAnalyticsAPI2?.track(StringDecoder.decode("", ""), eventParams2)

                // Turns the numeric sourceType into the product-type string sent with the
                // mediation event.
                val type = when (sourceType) {
                    1 -> StringDecoder.decode("", "")
                    2 -> StringDecoder.decode("", "")
                    else -> StringDecoder.decode("", "")
                }

                // productUsd carries the configured dollar price, while revenueLocal carries the
                // store amount in the store's currency.
                val mediationEvent = Event(
                    eventUuid = UUID.randomUUID().toString(),
                    eventName = StringDecoder.decode("", ""),
                    eventTime = ApiClient.getServerTime(),
                    levelId = AppLifecycleTracker.sessionCount.toLong(),
                    orderId = orderId,
                    orderPId = originalJson,
                    productType = type,
                    productId = productId,
                    productName = productName,
                    productUsd = localPriceAmount,
                    revenueLocal = amountUsd,
                    currency = currencyType
                )

                EventReporter.reportEvent(mediationEvent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val sdkCfg = SdkCore.loadSdkConfig()
            // A null or blank token skips both the Adjust revenue event and the Firebase block
            // nested under it.
            val monitorToken = sdkCfg?.adjust_config?.sdk_iap_revenue_token?.trim()

            // Monitor Event
            if (!TextUtils.isEmpty(monitorToken)) {
                val monitorEvent = AdjustEvent(monitorToken).apply {
                    setRevenue(amountUsd, currencyCode)
                    addCallbackParameter(StringDecoder.decode("", ""), info.orderId)
                    addCallbackParameter(StringDecoder.decode("", ""), originalJson)
                    addCallbackParameter(StringDecoder.decode("", ""), info.product)
                    addCallbackParameter(StringDecoder.decode("", ""), productName)
                    // The price parameter is only attached when collectProductIds configured a
                    // price for this exact product id.
                    productPrices[info.product]?.let { priceString ->
                        addCallbackParameter(StringDecoder.decode("", ""), priceString)
                    }
                }
                Adjust.trackEvent(monitorEvent)

                // Firebase
                val purchaseStartBaseName = info.product
                val purchaseStartOrderId = info.orderId

                // The Firebase event name is derived from the product id. It is sent only if
                // AdStrategyManager.firebaseEvents lists it; otherwise an error is logged.
                val firebasePurchaseStartName =
                    StringWithSuffix.appendSuffix("", "", StringBuilder(), purchaseStartBaseName)


                if (AdStrategyManager.firebaseEvents.contains(firebasePurchaseStartName)) {
                    val firebaseParams = Bundle()

                    firebaseParams.putString(StringDecoder.decode("", ""), purchaseStartBaseName)

                    firebaseParams.putString(StringDecoder.decode("", ""), productName)

                    firebaseParams.putDouble(StringDecoder.decode("", ""), amountUsd)

                    firebaseParams.putString(StringDecoder.decode("", ""), currencyCode)

                    // The order id parameter is left out when it is null or blank.
                    if (!purchaseStartOrderId.isNullOrBlank()) {
                        firebaseParams.putString(StringDecoder.decode("", ""), purchaseStartOrderId)
                    }

                    Firebase.analytics.logEvent(firebasePurchaseStartName, firebaseParams)
                    AppLogger.logDebugWithTag(
                        AppLogger.tag,
                        StringBuilderResolver.resolve(
                            "", "",
                            StringBuilder()
                                .append(StringDecoder.decode("", ""))
                                .append(firebasePurchaseStartName).append('=')
                                .append(GsonUtils.toJson(firebaseParams.toString()))
                        )
                    )
                } else {
                    AppLogger.logErrorWithTag(
                        AppLogger.tag,
                        StringBuilderResolver.resolve(
                            "", "",
                            StringAppender.append("", "", StringBuilder(), firebasePurchaseStartName)
                        )
                    )
                }
            }


            // This name works both as the key into extraParams and as an MMKV flag, so the
            // token-based Adjust event fires at most once per product per storage.
            val inductionEventName =
                StringWithSuffix.appendSuffix("", "", StringBuilder(), info.product)
            // Once the flag is set, later purchases of the same product only log an error.
            if (MmkvStorage.getBoolean(inductionEventName, false)) {
                AppLogger.logErrorWithTag(
                    AppLogger.tag,
                    StringBuilderResolver.resolve(
                        "", "",
                        StringAppender.append("", "", StringBuilder(), inductionEventName)
                    )
                )
            } else {
                val adjustInductionMap = AdStrategyManager.extraParams

                // When the name is missing from extraParams, the flag stays unset, so a later
                // config that adds it can still trigger the event.
                if (adjustInductionMap != null && adjustInductionMap.containsKey(inductionEventName)) {
                    val adjustValue = AdStrategyManager.extraParams?.get(inductionEventName)
                    // 使用带Token的构造函数
                    val adjustEventByToken = AdjustEvent(adjustValue)

                    Adjust.trackEvent(adjustEventByToken)
                    AppLogger.logDebugWithTag(
                        AppLogger.tag,
                        StringBuilderResolver.resolve(
                            "", "",
                            StringBuilder()
                                .append(StringDecoder.decode("", ""))
                                .append(GsonUtils.toJson(adjustEventByToken))
                        )
                    )
                    // The flag is written only after trackEvent, marking this product's event as
                    // sent.
                    MmkvStorage.putBoolean(inductionEventName, true)
                } else {
                    AppLogger.logErrorWithTag(
                        AppLogger.tag,
                        StringBuilderResolver.resolve(
                            "", "",
                            StringAppender.append("", "", StringBuilder(), inductionEventName)
                        )
                    )
                }
            }


            // Facebook
            if (!FacebookSdk.isInitialized()) {
                AppLogger.logErrorWithTag(
                    AppLogger.tag,
                    StringDecoder.decode("", "")
                )
                return
            }

            // Recomputes the same micros-to-units amount as amountUsd, with 0.0 when productInfo
            // is missing.
            val eventAmount = info.productInfo?.let { productInfo ->
                productInfo.priceAmountMicros / 1_000_000.0
            } ?: 0.0

            // A missing or blank store currency falls back to FacebookEventLogger.valueTag.
            val eventCurrencyCode = info.productInfo?.priceCurrencyCode
                ?.takeIf { it.isNotBlank() }
                ?: FacebookEventLogger.valueTag

            // Subscriptions are logged as a named custom event with the amount. Every other type
            // goes through logPurchase.
            if (info.skuProductType == SkuProductType.SUBSCRIPTION) {
                val params = Bundle().apply {
                    putString(StringDecoder.decode("", ""), info.orderId)
                    putString(StringDecoder.decode("", ""), eventCurrencyCode)
                }
                SdkCore.facebookLogger?.logEvent(FacebookEventLogger.eventNameF, eventAmount, params)

                AppLogger.logDebugWithTag(
                    AppLogger.tag,
                    StringBuilderResolver.resolve(
                        "", "",
                        StringBuilder()
                            .append(StringDecoder.decode("", "")).append(info.product)
                            .append(StringDecoder.decode("", "")).append(eventAmount)
                            .append(' ').append(eventCurrencyCode)
                    )
                )
            } else {
                val params = Bundle().apply {
                    putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    putString(StringDecoder.decode("", ""), info.product)
                    // A quantity of 0 or below is reported as 1.
                    putInt(StringDecoder.decode("", ""), info.quantity.coerceAtLeast(1))
                    putString(StringDecoder.decode("", ""), eventCurrencyCode)
                }

                val amount = BigDecimal.valueOf(eventAmount)
                // An unrecognised currency code makes getInstance throw. runCatching turns that
                // into a null currency for logPurchase.
                val currency = runCatching { Currency.getInstance(eventCurrencyCode) }.getOrNull()

                SdkCore.facebookLogger?.logPurchase(amount, currency, params)

                AppLogger.logDebugWithTag(
                    AppLogger.tag,
                    StringBuilderResolver.resolve(
                        "", "",
                        StringBuilder()
                            .append(StringDecoder.decode("", "")).append(info.product)
                            .append(StringDecoder.decode("", "")).append(eventAmount)
                            .append(' ').append(eventCurrencyCode)
                    )
                )
            }
        } else {
            // Restored purchases skip all revenue reporting and only log their originalJson.
            AppLogger.logErrorWithTag(
                AppLogger.tag,
                StringDecoder.decode("", "") + info.originalJson
            )
        }
    }


    /**
     * Unlike reportPurchase, an uncached product or a null type maps to 1 here instead of
     * throwing. Subscriptions map to 2, and anything else to 3.
     */
    fun getProductType(productId: String): Int {
        val info = productInfoCache[productId]
        return when (info?.skuProductType) {
            null, SkuProductType.CONSUMABLE, SkuProductType.NON_CONSUMABLE -> 1
            SkuProductType.SUBSCRIPTION -> 2
            else -> 3
        }
    }

    /**
     * A null sign list returns without any check. The first entry that FoolTools.isYou accepts for
     * the application logs a message and returns. An empty list, or one where no entry matches,
     * reaches require(false), which throws IllegalArgumentException carrying the failure message.
     */
    fun verifyPendingTargets() {
        val pendingTargetClasses = SdkCore.sdkSignList
        if (pendingTargetClasses == null) {
            return
        }
        // Entries are trimmed before the check, so surrounding whitespace in the configured list
        // does not affect matching.
        for (className in pendingTargetClasses) {
            if (FoolTools.isYou(
                    SdkCore.requireApplication(),
                    className.trim()
                )
            ) {
                val successMessage = StringDecoder.decode("", "")
                AppLogger.logDebugWithTag(AppLogger.tag, successMessage)
                return
            }
        }
        val failureMessage = StringDecoder.decode("", "")
        require(false) { failureMessage }
    }

}
