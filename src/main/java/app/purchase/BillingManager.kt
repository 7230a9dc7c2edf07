/*
 * Wraps a Google Play BillingClient that fetches product details, tracks owned purchases and
 * routes purchase results to the SDK listener and to error reporting. initBillingClient must run
 * before connectAndQueryProducts, because the connection is started through the nullable client
 * and is silently skipped while it is null. Product-detail responses fill productInfoMap, are
 * posted to the main thread for onProductsFetched, and then trigger queryPurchases. Every purchase
 * result goes through processPurchases, which keeps only products found in productInfoMap,
 * dispatches them on the main thread and starts per-token work on the IO scope. Fetch progress and
 * purchase lists are shared through PurchaseTracker's static collections.
 */
package app.purchase

import ad.show.SdkCore
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.device.AppLogger
import app.device.MmkvStorage
import app.util.ThinkingTracker
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.enums.ProductType
import com.evlaLin.mediation.sdk.enums.SkuProductType
import com.evlaLin.mediation.sdk.enums.SupportState
import com.evlaLin.mediation.sdk.models.BillingResponse
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo
import java.util.Locale
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class BillingManager(application: Application) {
    companion object {
        val logTag: String = OooO00o.OooO00o_2.OooO00o("", "")

        /**
         * Receives the result of queryPurchasesAsync for the in-app type. On OK the purchases go
         * to processPurchases with sign=true, so they reach dispatchPurchases rather than
         * onPurchasesRestored. Any other code is only logged and nothing is reported to the
         * callback.
         */
        private fun onInAppPurchasesQueried(
            manager: BillingManager, billingResult: BillingResult, purchases: List<Purchase>
        ) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                manager.processPurchases(ProductType.INAPP, purchases, true)
                return
            }
            manager.logDebug(OooO00o.OooO00o_2.OooO00o("", ""))
        }

        /**
         * Subscription counterpart of onInAppPurchasesQueried: on OK it processes the purchases as
         * SUBS with sign=true, and otherwise it only logs.
         */
        private fun onSubsPurchasesQueried(
            manager: BillingManager, billingResult: BillingResult, purchases: List<Purchase>
        ) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                manager.processPurchases(ProductType.SUBS, purchases, true)
                return
            }
            manager.logDebug(OooO00o.OooO00o_2.OooO00o("", ""))
        }

        /**
         * Runs on the billing client's callback thread. A non-OK result or an empty details list
         * only logs and returns, so productInfoMap is left unchanged and no purchase query
         * follows.
         */
        private fun onProductDetailsResponse(
            manager: BillingManager,
            productType: String,
            products: List<QueryProductDetailsParams.Product>,
            billingResult: BillingResult,
            queryResult: QueryProductDetailsResult
        ) {
            val productDetailsList = queryResult.productDetailsList
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                manager.logDebug(OooO00o.OooO00o_2.OooO00o("", ""))
                return
            }
            if (productDetailsList.isEmpty()) {
                manager.logDebug(OooO00o.OooO00o_2.OooO00o("", ""))
                return
            }
            // A details entry with an unmatched product type throws inside map, so the whole batch
            // is discarded before anything is cached.
            val productInfos = productDetailsList.map { details ->
                val skuProductType = when (details.productType) {
                    OooO00o.OooO00o_2.OooO00o("", "") -> {
                        // 在消耗型列表中的一次性商品视为消耗型，其余为非消耗型
                        if (manager.consumableProductIds?.contains(details.productId) == true) {
                            SkuProductType.CONSUMABLE
                        } else {
                            SkuProductType.NON_CONSUMABLE
                        }
                    }

                    OooO00o.OooO00o_2.OooO00o("", "") -> SkuProductType.SUBSCRIPTION
                    else -> throw IllegalStateException(OooO00o.OooO00o_2.OooO00o("", ""))
                }
                ProductInfo(skuProductType, details)
            }
            // Entries are keyed by product id, and a later batch overwrites an earlier entry with
            // the same id. This map gates isBillingReady and decides which purchases
            // processPurchases keeps.
            productInfos.forEach { productInfo ->
                manager.productInfoMap[productInfo.product] = productInfo
            }
            manager.logDebug(OooO00o.OooO00o_2.OooO00o("", "") + productInfos.size)
            // This check runs after productInfoMap has already been updated, so an unexpected
            // productType still leaves the new details cached before the exception.
            if (productType != OooO00o.OooO00o_2.OooO00o("", "")
                && productType != OooO00o.OooO00o_2.OooO00o("", "")
            ) {
                throw IllegalStateException(OooO00o.OooO00o_2.OooO00o("", ""))
            }
            // The notification is posted to the main looper, so PurchaseTracker state and
            // SdkCore.listener are touched from the main thread, not from the billing callback
            // thread.
            manager.mainHandler.post { onProductsFetched(manager, productType, productInfos) }
            // The purchase query runs only if at least one returned entry's product matches a
            // value returned by zza() for one of the requested products. Otherwise owned purchases
            // are not re-queried for this type.
            val requestedIds = products.map { it.zza() }
            // 返回的商品中有本次请求的商品时，再查询已购买的商品
            if (productInfos.any { requestedIds.contains(it.product) }) {
                manager.queryPurchases(productType)
            }
        }

        /**
         * Sets one of the two orderStates flags for this type and merges the infos into
         * productInfoCache. The whole cache goes to SdkCore.listener only once both flags are
         * true. For example, if in-app details arrive first, only their flag is set and nothing is
         * emitted; when subscription details arrive, both flags are true and the listener gets the
         * union. This method never clears the flags, so later fetches emit again at once. With a
         * null callback even the cache is left untouched.
         */
        private fun onProductsFetched(
            manager: BillingManager, productType: String, productInfos: List<ProductInfo>
        ) {
            if (manager.callback != null) {
                val products = productInfos.toMutableList()
                if (productType == OooO00o.OooO00o_2.OooO00o("", "")) {
                    PurchaseTracker.orderStates[OooO00o.OooO00o_2.OooO00o("", "")] = true
                } else {
                    if (productType != OooO00o.OooO00o_2.OooO00o("", "")) {
                        throw IllegalStateException(OooO00o.OooO00o_2.OooO00o("", ""))
                    }
                    PurchaseTracker.orderStates[OooO00o.OooO00o_2.OooO00o("", "")] = true
                }
                for (productInfo in products) {
                    PurchaseTracker.productInfoCache[productInfo.product] = productInfo
                }
                val states = PurchaseTracker.orderStates
                // 两类商品都查询完成后才通知
                if (states[OooO00o.OooO00o_2.OooO00o("", "")] == true
                    && states[OooO00o.OooO00o_2.OooO00o("", "")] == true
                ) {
                    val allProducts = PurchaseTracker.productInfoCache.values.toMutableList()
                    for (productInfo in allProducts) {
                        AppLogger.log(
                            OooO00o.OooO00o_2.OooO00o("", ""),
                            OooO00o.OooO00o_2.OooO00o("", "") + productInfo.product
                                    + OooO00o.OooO00o_2.OooO00o("", "")
                                    + productInfo.skuProductType
                        )
                    }
                    SdkCore.listener?.onProductsFetched(allProducts)
                }
            }
        }

        /**
         * For INAPP and SUBS, the PurchaseTracker lists are cleared and rebuilt on every call, so
         * they mirror only the latest query, and only acknowledged purchases enter them. INAPP
         * additionally stores true in MmkvStorage under a key that OooO0O0.Oooo0.OooO00o builds
         * from the product id. COMBINED only logs. Whatever the type, the listener then receives
         * the full list, including unacknowledged purchases.
         */
        private fun dispatchPurchases(
            manager: BillingManager, type: ProductType, purchases: List<PurchaseInfo>
        ) {
            if (manager.callback != null) {
                when (type) {
                    ProductType.INAPP -> {
                        PurchaseTracker.listeners.clear()
                        PurchaseTracker.knownTokens.clear()
                        AppLogger.log(
                            OooO00o.OooO00o_2.OooO00o("", ""),
                            OooO00o.OooO00o_2.OooO00o("", "") + purchases.size
                        )
                        for (purchaseInfo in purchases) {
                            AppLogger.log(
                                OooO00o.OooO00o_2.OooO00o("", ""),
                                OooO00o.OooO00o_2.OooO00o("", "") + purchaseInfo.originalJson
                            )
                            if (purchaseInfo.isAcknowledged) {
                                val key = OooO0O0.Oooo0.OooO00o("", "", StringBuilder(), purchaseInfo.product)
                                MmkvStorage.putBoolean(key, true)
                                PurchaseTracker.listeners.add(purchaseInfo)
                                PurchaseTracker.knownTokens.add(purchaseInfo.product)
                            }
                        }
                    }

                    ProductType.SUBS -> {
                        PurchaseTracker.pendingPurchases.clear()
                        PurchaseTracker.knownOrderIds.clear()
                        AppLogger.log(
                            OooO00o.OooO00o_2.OooO00o("", ""),
                            OooO00o.OooO00o_2.OooO00o("", "") + purchases.size
                        )
                        for (purchaseInfo in purchases) {
                            AppLogger.log(
                                OooO00o.OooO00o_2.OooO00o("", ""),
                                OooO00o.OooO00o_2.OooO00o("", "") + purchaseInfo.originalJson
                            )
                            if (purchaseInfo.isAcknowledged) {
                                PurchaseTracker.pendingPurchases.add(purchaseInfo)
                                PurchaseTracker.knownOrderIds.add(purchaseInfo.product)
                            }
                        }
                    }

                    ProductType.COMBINED -> {
                        AppLogger.log(
                            OooO00o.OooO00o_2.OooO00o("", ""),
                            OooO00o.OooO00o_2.OooO00o("", "") + purchases.size
                        )
                    }
                }
                SdkCore.listener?.onPurchasedProductsFetched(type, purchases)
            }
        }

        /**
         * Handles purchases coming from the purchase-update listener (sign=false). It logs each
         * one and dismisses the loading dialog, but does not forward them to SdkCore.listener.
         */
        private fun onPurchasesRestored(manager: BillingManager, purchases: List<PurchaseInfo>) {
            if (manager.callback != null) {
                AppLogger.log(
                    OooO00o.OooO00o_2.OooO00o("", ""),
                    OooO00o.OooO00o_2.OooO00o("", "") + purchases.size
                )
                for (purchaseInfo in purchases) {
                    AppLogger.log(
                        OooO00o.OooO00o_2.OooO00o("", ""),
                        OooO00o.OooO00o_2.OooO00o("", "") + purchaseInfo.product
                                + OooO00o.OooO00o_2.OooO00o("", "") + purchaseInfo.quantity
                                + OooO00o.OooO00o_2.OooO00o("", "")
                                + purchaseInfo.originalJson
                    )
                }
                SdkCore.dismissLoadingDialog()
            }
        }
    }

    private val retryDelay = 1000L
    /**
     * Reconnect delays start at 1000 ms and double on each scheduleReconnect, capped at 900000 ms.
     * The sequence is 1000, 2000, … 512000, and the next step is min(1024000, 900000) = 900000.
     */
    private val maxRetryDelay = 15 * 60 * 1000L
    val context: Context = application.applicationContext
    /**
     * SupervisorJob keeps one failing task launched here (ActivityLaunchTask, AdType,
     * purchaseCoroutine) from cancelling the others. The scope is never cancelled in this class.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    var billingClient: BillingClient? = null
    var retryDelayMillis = retryDelay
    /**
     * For each of the three id lists, null means "none" to buildProductQueryLists.
     * consumableProductIds also decides whether a one-time product is classed as CONSUMABLE.
     */
    var nonConsumableProductIds: ArrayList<String>? = null
    var consumableProductIds: ArrayList<String>? = null
    var subscriptionIds: ArrayList<String>? = null

    // 用于控制日志输出的标记
    var isDebug = false

    // 主线程Handler
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Flattened in-app plus subscription query list, rebuilt on every connect. It is used for the
     * empty and duplicate checks and for logging.
     */
    val queriedProducts = ArrayList<QueryProductDetailsParams.Product>()
    /**
     * Maps product id to its fetched details. While it is empty, isBillingReady returns false, and
     * purchases of products missing here are dropped.
     */
    val productInfoMap = mutableMapOf<String, ProductInfo>()
    /**
     * Holds the latest PurchaseInfo per product id, overwritten on every processPurchases call.
     */
    val purchaseInfoMap = mutableMapOf<String, PurchaseInfo>()

    /**
     * Only its nullness is checked. When it is null, errors, fetched products and purchase
     * dispatches are silently skipped, and PurchaseErrorHandler.handle is called statically with
     * this manager.
     */
    var callback: PurchaseErrorHandler? = null


    /**
     * Throws IllegalArgumentException when no ids are configured, or when the combined list is
     * larger than its set, meaning two entries compare equal. The setup listener gets the two
     * lists separately. With no client, nothing connects, yet this still returns normally.
     */
    fun connectAndQueryProducts(): BillingManager {
        // 构建产品列表并合并为经过查询的产品列表
        val (inappList, subsList) = buildProductQueryLists()
        queriedProducts.clear()
        queriedProducts.addAll(inappList)
        queriedProducts.addAll(subsList)
        //  判空与去重（逻辑级校验）
        require(queriedProducts.isNotEmpty()) { OooO00o.OooO00o_2.OooO00o("", "") }
        require(queriedProducts.size == queriedProducts.toSet().size) { OooO00o.OooO00o_2.OooO00o("", "") }
        logDebug(OooO00o.OooO00o_2.OooO00o("", ""))
        // 开始连接
        billingClient?.startConnection(
            BillingSetupListener(
                billingManager = this,
                allProductIds = inappList,
                subscriptionIds = subsList
            )
        )
        return this
    }

    /**
     * Creating the client twice is avoided. Pending purchases are enabled for one-time products,
     * the library reconnects the service itself, and every purchase update is routed to
     * onPurchasesUpdated.
     */
    fun initBillingClient(): BillingManager {
        // 幂等：已创建则直接返回
        if (billingClient != null) return this
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .setListener { billingResult, purchases ->
                onPurchasesUpdated(billingResult, purchases)
            }
            .enableAutoServiceReconnection()
            .build()
        return this
    }

    // 检查计费客户端是否已准备好处理购买请求
    fun isBillingReady(): Boolean {
        val client = billingClient
        if (client != null && client.isReady) {
            if (productInfoMap.isEmpty()) {
                logDebug(OooO00o.OooO00o_2.OooO00o("", ""))
                return false
            }
            return true
        }
        logDebug(OooO00o.OooO00o_2.OooO00o("", ""))
        return false
    }

    /**
     * The retry is posted with the current delay before the delay is doubled, so the first retry
     * waits 1000 ms and the next one 2000 ms.
     */
    fun scheduleReconnect() {
        mainHandler.postDelayed({
            retryConnection()
        }, retryDelayMillis)
        retryDelayMillis = min(retryDelayMillis * 2, maxRetryDelay)
    }

    private fun retryConnection() {
        connectAndQueryProducts()
    }

    /**
     * Turns a numeric code into a BillingResponse through BillingCode.getMessageByCode. Because
     * the work is posted to the main thread, callers may be on any thread, and callback is checked
     * when the post runs, not when it is queued.
     */
    fun notifyError(type: ErrorType, code: Int) {
        mainHandler.post {
            if (callback != null) {
                val response = BillingResponse(type, BillingCode.getMessageByCode(code), code)
                PurchaseErrorHandler.handle(this, response)
            }
        }
    }

    fun notifyBillingResult(type: ErrorType, result: BillingResult) {
        mainHandler.post {
            if (callback != null) {
                val response = BillingResponse(type, result)
                PurchaseErrorHandler.handle(this, response)
            }
        }
    }

    // 支持对错误信息进行格式化
    fun notifyErrorMessage(type: ErrorType, message: String) {
        mainHandler.post {
            if (callback != null) {
                val code = 120000
                val formattedMessage = String.format(
                    Locale.ENGLISH,
                    BillingCode.getMessageByCode(code),
                    message
                )
                val response = BillingResponse(type, formattedMessage, code)
                PurchaseErrorHandler.handle(this, response)
            }
        }
    }

    /**
     * Maps each Play response code to an ErrorType and a fixed numeric code. SERVICE_DISCONNECTED
     * is only logged, and OK with null purchases does nothing. An OK with purchases is processed
     * as COMBINED with sign=false, so it takes the restored path. Unknown codes keep the raw
     * BillingResult through notifyBillingResult.
     */
    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.NETWORK_ERROR -> {
                notifyError(ErrorType.NETWORK_ERROR, 230000)
            }

            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                notifyBillingResult(ErrorType.FEATURE_NOT_SUPPORTED, billingResult)
            }

            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                logDebug(OooO00o.OooO00o_2.OooO00o("", ""))
            }

            BillingClient.BillingResponseCode.OK -> {
                if (purchases != null) {
                    logDebug(OooO00o.OooO00o_2.OooO00o("", ""))
                    processPurchases(ProductType.COMBINED, purchases, false)
                }
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> {
                logDebug(OooO00o.OooO00o_2.OooO00o("", "") + billingResult.responseCode)
                notifyError(ErrorType.USER_CANCELED, 140000)
            }

            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                logDebug(OooO00o.OooO00o_2.OooO00o("", "") + billingResult.responseCode)
                notifyError(ErrorType.SERVICE_UNAVAILABLE, 150000)
            }

            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                logDebug(OooO00o.OooO00o_2.OooO00o("", "") + billingResult.responseCode)
                notifyError(ErrorType.BILLING_UNAVAILABLE, 160000)
            }

            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                logDebug(OooO00o.OooO00o_2.OooO00o("", "") + billingResult.responseCode)
                notifyError(ErrorType.ITEM_UNAVAILABLE, 170000)
            }

            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                logDebug(OooO00o.OooO00o_2.OooO00o("", "") + billingResult.responseCode)
                notifyError(ErrorType.DEVELOPER_ERROR, 180000)
            }

            BillingClient.BillingResponseCode.ERROR -> {
                logDebug(OooO00o.OooO00o_2.OooO00o("", "") + billingResult.responseCode)
                notifyError(ErrorType.ERROR, 190000)
            }

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                logDebug(OooO00o.OooO00o_2.OooO00o("", "") + billingResult.responseCode)
                notifyError(ErrorType.ITEM_ALREADY_OWNED, 200000)
            }

            else -> {
                val type = ErrorType.BILLING_ERROR
                logDebug(OooO00o.OooO00o_2.OooO00o("", "") + BillingResponse(type, billingResult))
                notifyBillingResult(type, billingResult)
            }
        }
    }

    /**
     * A null or empty source queries both types, while a source equal to one type's value queries
     * only that type. The subscription query also requires checkFeatureSupported to return
     * SUPPORTED. For example, a source equal to the subscription value on a device without support
     * issues no query and reports no error. Nothing is queried while isBillingReady is false.
     */
    fun queryPurchases(source: String?) {
        logDebug(OooO00o.OooO00o_2.OooO00o("", ""))
        val manager = this
        // 确认计费客户端准备就绪时才继续进行查询
        if (!isBillingReady()) return
        if (TextUtils.isEmpty(source) || source == OooO00o.OooO00o_2.OooO00o("", "")) {
            billingClient?.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(OooO00o.OooO00o_2.OooO00o("", ""))
                    .build(),
                { billingResult, purchases ->
                    onInAppPurchasesQueried(manager, billingResult, purchases)
                })
        }
        // SUBS: 仅在订阅功能可用时才查询
        if ((TextUtils.isEmpty(source) || source == OooO00o.OooO00o_2.OooO00o("", ""))
            && checkFeatureSupported(OooO00o.OooO00o_2.OooO00o("", "")) == SupportState.SUPPORTED
        ) {
            billingClient?.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(OooO00o.OooO00o_2.OooO00o("", ""))
                    .build(),
                { billingResult, purchases ->
                    onSubsPurchasesQueried(manager, billingResult, purchases)
                })
        }
    }

    /**
     * Consumable ids come first, then non-consumable ids, in the in-app list, and subscription ids
     * go to the second list. Null lists are skipped. Ids are not de-duplicated here;
     * connectAndQueryProducts rejects duplicates.
     */
    fun buildProductQueryLists(): Pair<List<QueryProductDetailsParams.Product>, List<QueryProductDetailsParams.Product>> {
        val manager = this
        val inappList = ArrayList<QueryProductDetailsParams.Product>()
        val subsList = ArrayList<QueryProductDetailsParams.Product>()

        manager.consumableProductIds?.forEach {
            val productType = OooO00o.OooO00o_2.OooO00o("", "")
            val params =
                QueryProductDetailsParams.Product.newBuilder().setProductId(it)
                    .setProductType(productType).build()
            inappList.add(params)
        }

        manager.nonConsumableProductIds?.forEach {
            val productType = OooO00o.OooO00o_2.OooO00o("", "")
            val params =
                QueryProductDetailsParams.Product.newBuilder().setProductId(it)
                    .setProductType(productType).build()
            inappList.add(params)
        }

        manager.subscriptionIds?.forEach {
            val productType = OooO00o.OooO00o_2.OooO00o("", "")
            val params =
                QueryProductDetailsParams.Product.newBuilder().setProductId(it)
                    .setProductType(productType).build()
            subsList.add(params)
        }

        return inappList to subsList
    }

    /**
     * A null client gives a null responseCode, which matches neither OK nor SERVICE_DISCONNECTED,
     * so it yields NOT_SUPPORTED.
     */
    fun checkFeatureSupported(feature: String): SupportState {
        val result = billingClient?.isFeatureSupported(feature)
        val responseCode = result?.responseCode
        return when {
            // 功能支持
            responseCode == BillingClient.BillingResponseCode.OK -> {
                logDebug(feature + OooO00o.OooO00o_2.OooO00o("", ""))
                SupportState.SUPPORTED
            }
            // 客户端断开连接
            responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                logDebug(feature + OooO00o.OooO00o_2.OooO00o("", ""))
                SupportState.DISCONNECTED
            }
            // 其他错误
            else -> {
                logDebug("$feature${OooO00o.OooO00o_2.OooO00o("", "")}${result?.responseCode} ${result?.debugMessage}")
                SupportState.NOT_SUPPORTED
            }
        }
    }

    // 查询指定产品的详细信息
    fun queryProductDetails(
        productType: String, products: List<QueryProductDetailsParams.Product>
    ) {
        // Issues one request per product type. The original list is handed to
        // onProductDetailsResponse so it can compare the returned entries with what was asked.
        // With a null client, no request is made and no callback follows.
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        val manager = this
        billingClient?.queryProductDetailsAsync(params) { billingResult, queryResult ->
            onProductDetailsResponse(
                manager, productType, products, billingResult, queryResult
            )
        }
    }

    // 启动购买流程
    fun launchPurchaseFlow(activity: Activity, productId: String, callback: String) {
        // The feature check must pass first: DISCONNECTED and NOT_SUPPORTED report errors 110000
        // and 240000 and stop. Then the flow requires a ready client and cached details for
        // productId. Only then does ActivityLaunchTask run on the IO scope with the callback
        // string.
        val featureSupportedResult =
            checkFeatureSupported(OooO00o.OooO00o_2.OooO00o("", ""))
        when (featureSupportedResult) {
            SupportState.SUPPORTED -> {
                // 当前支持订阅库存
                // 继续执行后续购买流程
            }

            SupportState.DISCONNECTED -> {
                notifyError(ErrorType.CLIENT_DISCONNECTED, 110000)
                return
            }

            SupportState.NOT_SUPPORTED -> {
                notifyError(
                    ErrorType.FEATURE_NOT_SUPPORTED, 240000
                )
                return
            }

            else -> {}
        }
        logDebug(
            OooO00o.OooO00o_2.OooO00o("", "") + queriedProducts.size
                    + OooO00o.OooO00o_2.OooO00o("", "")
                    + productInfoMap.size
        )

        // 确认计费客户端准备就绪时才继续进行产品的查询
        val productDetailsQueryEnabled = if (!isBillingReady()) {
            notifyError(ErrorType.CLIENT_NOT_READY, 100000)
            false
        } else if (productId != null && !productInfoMap.containsKey(productId)) {
            notifyErrorMessage(ErrorType.PRODUCT_NOT_EXIST, productId)
            val manager = PurchaseTracker
            // 清除缓存的产品信息以准备下一次查询
            manager.productInfoCache.clear()
            // 获取参数并判断查询何种类型产品
            val config = SdkCore.loadSdkConfig()
            val data = manager.collectProductIds(config?.gp_config)
            // 没有对应商品时，直接标记该类查询已完成，以避免阻塞逻辑
            if (data.productIds.isEmpty() && data.purchases.isEmpty()) {
                manager.orderStates[OooO00o.OooO00o_2.OooO00o("", "")] = true
            }
            if (data.pendingDetails.isEmpty()) {
                manager.orderStates[OooO00o.OooO00o_2.OooO00o("", "")] = true
            }
            // The refresh runs on the manager held in PurchaseTracker.config, not on this
            // instance, and clears both of its maps before querying again.
            manager.config?.let {
                it.productInfoMap.clear()
                it.purchaseInfoMap.clear()
                val (inappList, subsList) = it.buildProductQueryLists()
                if (inappList.isNotEmpty()) {
                    it.queryProductDetails(OooO00o.OooO00o_2.OooO00o("", ""), inappList)
                }
                if (subsList.isNotEmpty()) {
                    it.queryProductDetails(OooO00o.OooO00o_2.OooO00o("", ""), subsList)
                }
            }
            false
        } else {
            // This branch is reached only after isBillingReady returned true above, so the check
            // yields true again unless the client state changed in between.
            isBillingReady()
        }
        if (productDetailsQueryEnabled) {
            scope.launch {
                ActivityLaunchTask(productId, this@BillingManager, activity, callback).run()
            }
        }
    }

    /**
     * Each Purchase becomes one PurchaseInfo per product id found in productInfoMap. For example,
     * a purchase of [a, b] with only a cached yields a single entry. sign=true sends the list to
     * dispatchPurchases and false sends it to onPurchasesRestored; both run later on the main
     * thread. The remaining steps act only on unacknowledged purchases.
     */
    private fun processPurchases(type: ProductType, purchases: List<Purchase>, sign: Boolean) {
        val allPurchases = mutableListOf<PurchaseInfo>()
        // 遍历所有Purchase
        purchases.forEach { purchase ->
            purchase.products.forEach { productId ->
                productInfoMap[productId]?.let { productInfo ->
                    allPurchases.add(PurchaseInfo(productInfo, purchase))
                }
            }
        }
        if (sign) {
            logDebug(OooO00o.OooO00o_2.OooO00o("", "") + allPurchases.size)
            mainHandler.post { dispatchPurchases(this, type, allPurchases) }
        } else {
            mainHandler.post { onPurchasesRestored(this, allPurchases) }
        }
        allPurchases.forEach { purchaseInfo ->
            purchaseInfoMap[purchaseInfo.product] = purchaseInfo
        }
        allPurchases.forEach { purchaseInfo ->
            if (!purchaseInfo.isAcknowledged) {
                val productInfo = purchaseInfo.productInfo
                if (type != ProductType.COMBINED) {
                    val product = productInfo.product
                    ThinkingTracker.trackFlag(product, true)
                }
                val token = purchaseInfo.purchaseToken
                // The source is looked up in MmkvStorage first by purchase token and then by
                // product id. If both are blank, purchaseCoroutine takes over that purchase and
                // the loop moves to the next one.
                var source = MmkvStorage.getString(OooO00o.OooO00o_2.OooO00o("", "") + token, "")
                if (source.isBlank()) {
                    source = MmkvStorage.getString(
                        OooO00o.OooO00o_2.OooO00o("", "") + productInfo.product, ""
                    )
                }
                if (source.isBlank()) {
                    scope.launch { purchaseCoroutine(purchaseInfo, type, this@BillingManager) }
                    return@forEach
                }
                if (type != ProductType.COMBINED) {
                    val status = true
                    val errorCode = 0
                    val errorMsg = ""
                    ThinkingTracker.trackDetailed(
                        purchaseInfo.product, true, status, source, errorCode, errorMsg
                    )
                }
                val toastText = type != ProductType.COMBINED
                // mode is true for INAPP and SUBS and false for COMBINED, matching the tracking
                // that was skipped above for COMBINED.
                processPurchaseToken(purchaseInfo, source, toastText)
            }
        }
    }

    /**
     * Converts the SKU type to 1 (consumable), 2 (non-consumable) or 3 (subscription). The price
     * comes from PurchaseTracker.productPrices, with a fallback string when the product has none.
     * A true MmkvStorage flag under the token-derived key stops a token that was already handled,
     * and a null SDK config ends the call silently. Otherwise AdType runs on the IO scope with the
     * key and this manager.
     */
    fun processPurchaseToken(
        purchaseInfo: PurchaseInfo, source: String, mode: Boolean
    ) {
        val productInfo = purchaseInfo.productInfo
        val priceAmount = productInfo.priceAmountMicros
        val currency = productInfo.priceCurrencyCode
        val product = purchaseInfo.product
        val price = PurchaseTracker.productPrices[product] ?: OooO00o.OooO00o_2.OooO00o("", "")
        val productType = when (purchaseInfo.skuProductType) {
            SkuProductType.CONSUMABLE -> 1
            SkuProductType.NON_CONSUMABLE -> 2
            SkuProductType.SUBSCRIPTION -> 3
        }
        val token = purchaseInfo.purchaseToken
        val key = OooO0O0.Oooo0.OooO00o("", "", StringBuilder(), token)
        if (MmkvStorage.getBoolean(key, false)) {
            logDebug(OooO00o.OooO00o_2.OooO00o("", "") + token)
            return
        }
        val config = SdkCore.loadSdkConfig() ?: return
        //传递BillingManager
        scope.launch {
            AdType(
                purchaseInfo,
                config,
                productType,
                price,
                priceAmount.toDouble(),
                currency,
                source,
                token,
                productInfo,
                key,
                this@BillingManager,
                mode
            ).run()
        }
    }

    /**
     * Messages are dropped unless isDebug is true, and AppLogger is always called with logTag.
     */
    fun logDebug(message: String) {
        if (isDebug) {
            AppLogger.log(logTag, message)
        }
    }

}
