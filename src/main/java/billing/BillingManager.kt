/*
 * Wraps the Play Billing client for the SDK: connect() turns the configured id lists into product
 * queries and starts the connection, product-detail responses fill productInfos and then query
 * existing purchases, and every purchase, whether queried or delivered by the update listener,
 * goes through handlePurchases to be forwarded and reported through PurchaseTracker. Failures at
 * each stage become a BillingResponse that is posted to the main thread and passed to
 * PurchaseErrorReporter, but only while listener is non-null. State is shared with
 * PurchaseTracker's static lists, price map and flagMap. purchase() succeeds only after connect()
 * has finished and product details have arrived; before that it reports a not-ready or not-exist
 * error.
 */
package billing

import strings.StringDecoder

import ad.show.MessageFormatter2
import ad.show.SdkCore

import app.util.AppLogger
import app.util.KeyValueStore
import app.util.ThinkingTracker

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.common.collect.ImmutableList
import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.enums.ProductType
import com.evlaLin.mediation.sdk.enums.SkuProductType
import com.evlaLin.mediation.sdk.enums.SupportState
import com.evlaLin.mediation.sdk.models.BillingResponse
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo

import java.util.ArrayList
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Construction builds the BillingClient but does not connect it. Callers fill the id lists and
 * then call connect().
 */
class BillingManager(application: Application) {
  /**
   * Every use goes through a safe call, so while this is null each billing call is skipped and no
   * error is reported.
   */
  var billingClient: BillingClient? = null
  /**
   * The notify helpers only check this for null. Reports go through
   * PurchaseErrorReporter.reportResponse with this instance.
   */
  var listener: PurchaseErrorReporter? = null
  /**
   * Read by connect(), loadProducts() and buildProductInfo(). An in-app product is classed as
   * CONSUMABLE only when its id appears here.
   */
  var consumableIds: ArrayList<String>? = null
  var subscriptionIds: ArrayList<String>? = null
  var nonConsumableIds: ArrayList<String>? = null
  /**
   * connect() appends to this list and then rejects it if it is empty or holds duplicates.
   * loadProducts() uses its own local list of the same name.
   */
  val productQueries = ArrayList<QueryProductDetailsParams.Product>()
  /**
   * Must be true for isBillingReady() to pass.
   */
  var connecting = false
  /**
   * Gates logMessage(); when false, every debug log in this class is dropped.
   */
  var logEnabled = false

  init {
    initBillingClient(application)
  }

  fun initBillingClient(application: Application) {
    // Every purchase update from the library is routed to the companion's onPurchasesUpdated, with
    // this instance passed explicitly.
    billingClient =
        BillingClient.newBuilder(application)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .setListener { billingResult, purchases ->
                onPurchasesUpdated(this, billingResult, purchases)
            }
            .build()
  }


  /**
   * Starting delay in milliseconds for scheduleRetry(). scheduleRetry() doubles it after each use
   * and nothing here resets it.
   */
  var retryDelay = 1000L



  // Reconnects later, doubling the delay each time up to 15 minutes.
  fun scheduleRetry() {
        // The main looper is used so connect() runs on the main thread.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(
            {
                retryConnect(this)
            },
            retryDelay,
        )
        // The retry is posted with the current delay before it is doubled, so the waits run 1 s, 2
        // s, … 512 s. The next doubling would give 1,024,000 ms, which is capped to 900,000 ms,
        // and the delay stays there.
        retryDelay = minOf(retryDelay * 2, 15 * 60 * 1000L)
  }

  /**
   * Appended to by onProductDetailsResponse and cleared by loadProducts(). isBillingReady() needs
   * it non-empty, and purchases are matched against it.
   */
  val productInfos = ArrayList<ProductInfo>()
  /**
   * Appended to by handlePurchases() without de-duplication, so repeated queries add the same
   * purchases again until loadProducts() clears the list.
   */
  val purchaseInfos = ArrayList<PurchaseInfo>()

  /**
   * Logs each failing condition separately. The second log fires only for a non-null client that
   * is not ready.
   */
  fun isBillingReady(): Boolean {
    if (!connecting) logMessage(StringDecoder.decode("", ""))
    if (billingClient?.isReady == false) logMessage(StringDecoder.decode("", ""))
    // True only when connecting is set, the client exists and is ready, and at least one product
    // detail has been loaded. A null client fails because isReady != true.
    return !(!connecting || billingClient?.isReady != true || productInfos.isEmpty())
  }

  /**
   * Returns true only when billing is ready and productId is null or already in productInfos. For
   * an unknown id it posts a not-exist error, rebuilds prices and flags from the SDK config,
   * clears the loaded state and re-queries details, then returns false so the caller does not open
   * a purchase flow.
   */
  fun loadProducts(productId: String?): Boolean {
    logMessage(StringDecoder.decode("", "") + productQueries.size + StringDecoder.decode("", "") + productInfos.size)
    // Posting to the main handler delivers the error callback on the UI thread, even when this is
    // called from a background callback.
    if (!isBillingReady()) {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            notifyClientNotReady(this)
        }
        return false
    }
    // For example, if purchase("gems") is called but only "coins" was fetched, this branch runs:
    // it reports 120000 for "gems" and refreshes the catalogue.
    if (productId != null && productInfos.none { it.product == productId }) {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            notifyProductNotExist(this, productId)
        }

        // Cleared so notifyProductsFetched collects only the results of the refetch below.
        PurchaseTracker.productInfoList.clear()
        val consumableConfigIds = ArrayList<String>()
        val config = SdkCore.loadSdkConfig()
        val gpConfig = config?.gp_config
        val consumables = gpConfig?.consumableIds
        if (consumables != null) {
            for (bean in consumables) {
                // The price map is keyed by the id as configured, with the price trimmed. The
                // trimmed id goes into the local list.
                PurchaseTracker.dollarPrices[bean.productId] = bean.dollar_price.trim()
                consumableConfigIds.add(bean.productId.trim())
            }
        }
        val nonConsumableConfigIds = ArrayList<String>()
        val nonConsumables = gpConfig?.nonConsumableIds
        if (nonConsumables != null) {
            for (bean in nonConsumables) {
                PurchaseTracker.dollarPrices[bean.productId] = bean.dollar_price.trim()
                nonConsumableConfigIds.add(bean.productId.trim())
            }
        }
        // The config lists gathered above are used only for these emptiness checks and the price
        // map. The queries below are built from the manager's own id fields.
        if (consumableConfigIds.isEmpty() && nonConsumableConfigIds.isEmpty()) {
            // Presets a flagMap entry to true so the two-flag check in notifyProductsFetched does
            // not wait on a query group that has no ids.
            PurchaseTracker.flagMap[StringDecoder.decode("", "")] = true
        }
        val subsConfigIds = ArrayList<String>()
        val subscriptions = gpConfig?.subscribeIds
        if (subscriptions != null) {
            for (bean in subscriptions) {
                PurchaseTracker.dollarPrices[bean.productId] = bean.dollar_price.trim()
                subsConfigIds.add(bean.productId.trim())
            }
        }
        if (subsConfigIds.isEmpty()) {
            PurchaseTracker.flagMap[StringDecoder.decode("", "")] = true
        }
        // Works on the instance held by PurchaseTracker, not on this one. Clearing both lists
        // makes isBillingReady() false until new details arrive.
        val manager = PurchaseTracker.billingManager
        manager.productInfos.clear()
        manager.purchaseInfos.clear()

        // This local shadows the productQueries field, so the field is left untouched here.
        val productQueries = ArrayList<QueryProductDetailsParams.Product>()
        val subQueries = ArrayList<QueryProductDetailsParams.Product>()

        // Consumable and non-consumable ids go into one in-app list; subscriptions go into a
        // separate list. This is the same grouping connect() uses.
        manager.consumableIds?.let {
            for (id in it) {
                val product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(StringDecoder.decode("", ""))
                    .build()
                productQueries.add(product)
            }
        }
        manager.nonConsumableIds?.let {
            for (id in it) {
                val product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(StringDecoder.decode("", ""))
                    .build()
                productQueries.add(product)
            }
        }
        manager.subscriptionIds?.let {
            for (id in it) {
                val product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(StringDecoder.decode("", ""))
                    .build()
                subQueries.add(product)
            }
        }
        // One details query is sent per group, and an empty group sends no query. Each response is
        // tagged with the type string passed here.
        if (productQueries.isNotEmpty()) {
            manager.queryProductDetails(StringDecoder.decode("", ""), productQueries)
        }
        if (subQueries.isNotEmpty()) {
            manager.queryProductDetails(StringDecoder.decode("", ""), subQueries)
        }
        // Still false even after the refetch starts. The caller must try again once the details
        // have been delivered.
        return false
    }
    return isBillingReady()
  }

  /**
   * A null or empty productType queries both groups; otherwise it queries only the matching group.
   * The subscription query also requires checkSubscriptionSupport() to report SUPPORTED. Results
   * reach handlePurchases with fromQuery set. Nothing happens when billing is not ready.
   */
  fun queryPurchases(productType: String?) {
    logMessage(StringDecoder.decode("", ""))
    if (isBillingReady()) {
      if (TextUtils.isEmpty(productType) || productType == StringDecoder.decode("", "")) {
        billingClient?.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(StringDecoder.decode("", "")).build(),
        ) { result, purchases ->
            onInappPurchasesQueried(this, result, purchases)
        }
      }
      if ((TextUtils.isEmpty(productType) || productType == StringDecoder.decode("", "")) &&
          checkSubscriptionSupport() == SupportState.SUPPORTED) {
          billingClient?.queryPurchasesAsync(
              QueryPurchasesParams.newBuilder().setProductType(StringDecoder.decode("", "")).build(),
          ) { result, purchases ->
              onSubsQueryResult(this, result, purchases)
          }
      }
    }
  }

  /**
   * Maps the feature check to SupportState: OK gives SUPPORTED, SERVICE_DISCONNECTED gives
   * DISCONNECTED, and any other code gives NOT_SUPPORTED. A null client yields a null response
   * code, which lands in the else branch.
   */
  fun checkSubscriptionSupport(): SupportState {
      val featureResult = billingClient?.isFeatureSupported(StringDecoder.decode("", ""))
      when (featureResult?.responseCode) {
          BillingClient.BillingResponseCode.OK -> {
              logMessage(StringDecoder.decode("", ""))
              return SupportState.SUPPORTED
          }
          BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
              logMessage(StringDecoder.decode("", ""))
              return SupportState.DISCONNECTED
          }
          else -> {
              logMessage(
                  StringDecoder.decode("", "") +
                      "${featureResult?.responseCode}" + 
                      "${' '}" + 
                      "${featureResult?.debugMessage}",
              )
              return SupportState.NOT_SUPPORTED
          }
      }
  }

  /**
   * The purchase is flagged in ThinkingTracker as not yet completed before any check runs. This
   * support check gates every product type, in-app included.
   */
  fun purchase(activity: Activity, productId: String) {
    ThinkingTracker.trackFlag(productId, false)
    when (checkSubscriptionSupport()) {
      SupportState.SUPPORTED -> {
        purchaseProduct(activity, productId)
      }
      // Reported as 240000; a DISCONNECTED state is reported as 110000. Both are posted to the
      // main thread, and no flow is launched.
      SupportState.NOT_SUPPORTED -> {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            notifySubscriptionsUnsupported(this)
        }
      }
      SupportState.DISCONNECTED -> {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            notifyNotConnected(this)
        }
      }
    }
  }

  /**
   * productType travels with the async response so onProductDetailsResponse can tag the results.
   * productList is passed along so the queried ids can be compared with the fetched ones.
   */
  fun queryProductDetails(
      productType: String,
      productList: ArrayList<QueryProductDetailsParams.Product>,
  ) {
    val params = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
    billingClient?.queryProductDetailsAsync(params) { result, productDetailsList ->
        onProductDetailsResponse(this, productType, productList, result, productDetailsList)
    }
  }

  /**
   * Runs a second feature check, with its own logging and error mapping, before loadProducts().
   * The flow is launched only when loadProducts() returns true.
   */
  fun purchaseProduct(activity: Activity, productId: String) {
    val result = billingClient?.isFeatureSupported(StringDecoder.decode("", ""))
    val state =
        when (result?.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                logMessage(StringDecoder.decode("", ""))
                SupportState.SUPPORTED
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                logMessage(StringDecoder.decode("", ""))
                SupportState.DISCONNECTED
            }
            else -> {
                logMessage(StringDecoder.decode("", "") + "${result?.responseCode}${' '}${result?.debugMessage}")
                SupportState.NOT_SUPPORTED
            }
        }

    if (state == SupportState.NOT_SUPPORTED) {
      val handler = Handler(Looper.getMainLooper())
      handler.post {
          notifyFeatureNotSupported(this)
      }
      return
    }
    if (state == SupportState.DISCONNECTED) {
      val handler = Handler(Looper.getMainLooper())
      handler.post {
          notifyClientDisconnected(this)
      }
      return
    }

    if (loadProducts(productId)) {
        // The coroutine switches straight to the main dispatcher, so launchBillingFlow runs on the
        // UI thread with the given activity.
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            withContext(Dispatchers.Main) {
                launchBillingFlow(activity, productId)
            }
        }
    }
  }

  /**
   * Classifies a ProductDetails by its product type. The subscription type becomes SUBSCRIPTION.
   * The in-app type becomes CONSUMABLE when the id is in consumableIds and NON_CONSUMABLE
   * otherwise, including ids found in no list. Any other type throws IllegalStateException.
   */
  fun buildProductInfo(productDetails: ProductDetails): ProductInfo {
    val productType = productDetails.productType
    val skuProductType = when (productType) {
          StringDecoder.decode("", "") -> SkuProductType.SUBSCRIPTION
          StringDecoder.decode("", "") -> {
              if (consumableIds?.contains(productDetails.productId) == true) SkuProductType.CONSUMABLE else SkuProductType.NON_CONSUMABLE
          }
          else -> throw IllegalStateException(StringDecoder.decode("", ""))
      }
    return ProductInfo(skuProductType, productDetails)
  }

  /**
   * Builds one PurchaseInfo per product id in each Purchase, keeping only ids that exist in
   * productInfos. For example, a Purchase for products [a, b] where only a was fetched yields a
   * single entry. It then notifies, records the entries, and sends each unacknowledged one on for
   * reporting.
   */
  fun handlePurchases(productType: ProductType, purchases: List<Purchase>, fromQuery: Boolean) {
    val purchaseInfoList = ArrayList<PurchaseInfo>()
    for (purchase in purchases) {
        for (productId in purchase.products) {
            val match = productInfos.find { it.product == productId }
            if (match != null) {
                // The ProductInfo is rebuilt from the stored details, so its classification
                // reflects the current consumableIds.
                val productInfo = buildProductInfo(match.productDetails!!)
                purchaseInfoList.add(PurchaseInfo(productInfo, purchase))
            }
        }
    }
    // Query results go to notifyPurchasesFetched, which also refreshes PurchaseTracker's lists.
    // Live updates from the purchase listener go to notifyPurchaseInfos.
    if (fromQuery) {
        logMessage(StringDecoder.decode("", "") + purchaseInfoList.size)
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            notifyPurchasesFetched(this, productType, purchaseInfoList)
        }
    } else {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            notifyPurchaseInfos(this, purchaseInfoList)
        }
    }
    purchaseInfos.addAll(purchaseInfoList)
    for (info in purchaseInfoList) {
        // Acknowledged purchases are only recorded and forwarded above; they are not reported
        // again.
        if (info.isAcknowledged) {
            continue
        }
        val productInfo = info.productInfo
        if (productType != ProductType.COMBINED) {
            ThinkingTracker.trackFlag(productInfo.product, true)
        }
        // A stored token is looked up first under a key built from the purchase token, then under
        // one built from the product id.
        var token = KeyValueStore.getString(StringDecoder.decode("", "") + info.purchaseToken, "")
        if (token.isBlank()) {
            token = KeyValueStore.getString(StringDecoder.decode("", "") + productInfo.product, "")
        }
        // When neither key holds a value, PurchaseTracker resolves the token on the IO dispatcher.
        // That purchase is then skipped here, since the resolver receives this manager.
        if (token != null && token.isBlank()) {
            CoroutineScope(Dispatchers.IO).launch {
                PurchaseTracker.resolvePurchaseToken(info, productType, this@BillingManager)
            }
            continue
        }
        if (productType != ProductType.COMBINED) {
            ThinkingTracker.trackPurchase(info.product, true, true, token, 0, "")
        }
        // acknowledge is false only for live COMBINED updates, so purchases found by a query are
        // submitted with acknowledge set.
        reportPurchase(info, token, productType != ProductType.COMBINED)
    }
  }

  /**
   * Collects the price data, the configured dollar price and the sku kind, then submits the
   * purchase through PurchaseTracker on the IO dispatcher.
   */
  fun reportPurchase(info: PurchaseInfo, token: String, acknowledge: Boolean) {
    val productInfo = info.productInfo
    val priceAmountMicros = productInfo.priceAmountMicros
    val priceCurrencyCode = productInfo.priceCurrencyCode
    // Falls back to this decoded default when the price map has no entry for the product.
    var dollarPrice: String? = StringDecoder.decode("", "")
    val prices = PurchaseTracker.dollarPrices
    if (prices.containsKey(info.product)) {
        dollarPrice = prices[info.product]
    }
    // 1 = consumable, 2 = non-consumable, 3 = subscription
    var skuKind = 1
    // Any type other than CONSUMABLE and NON_CONSUMABLE becomes 3.
    if (info.skuProductType != SkuProductType.CONSUMABLE) {
        skuKind = if (info.skuProductType == SkuProductType.NON_CONSUMABLE) 2 else 3
    }
    val config = SdkCore.loadSdkConfig()
    // Without an SDK config nothing is submitted, and no error is reported.
    if (config != null) {
        CoroutineScope(Dispatchers.IO).launch {
            PurchaseTracker.submitPurchase(
                info, config, skuKind, dollarPrice, priceAmountMicros, priceCurrencyCode,
                token, productInfo, this@BillingManager, acknowledge,
            )
        }
    }
  }

  /**
   * Looks up the product in productInfos, builds the flow parameters, and launches the flow. The
   * outcome arrives later through onPurchasesUpdated, not through a return value.
   */
  fun launchBillingFlow(activity: Activity, productId: String) {
    val targetProduct = productInfos.find { it -> it.product == productId }

    if (targetProduct != null) {
      val productDetails = targetProduct.productDetails
      val billingFlowParams: BillingFlowParams
      val subscriptionOffers = productDetails.subscriptionOfferDetails

      // Subscriptions that carry offer details are bought with the first offer's token. Every
      // other product is launched with its details alone.
      if (productDetails.productType == StringDecoder.decode("", "") && subscriptionOffers != null) {
        val firstOfferDetail = subscriptionOffers[0]
        // An empty token is used when the first offer entry is null.
        val offerToken = firstOfferDetail?.offerToken ?: ""
        billingFlowParams =
            BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                    ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(offerToken)
                            .build(),
                    ),
                )
                .build()
      } else {
        billingFlowParams =
            BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                    ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build(),
                    ),
                )
                .build()
      }
      // The BillingResult returned by launchBillingFlow is ignored, and nothing is launched when
      // the client is null.
      billingClient?.launchBillingFlow(activity, billingFlowParams)
    } else {
      // A missing product is only logged here; no error reaches the listener.
      logMessage(StringDecoder.decode("", ""))
    }
  }

  fun logMessage(message: String) {
    if (logEnabled) {
      AppLogger.logDebug(LOG_TAG, message)
    }
  }

  /**
   * Builds in-app and subscription query lists from the id fields, appends them to productQueries,
   * validates the result, and starts the connection if the client is not ready. For example,
   * consumableIds [a], nonConsumableIds [b] and subscriptionIds [s] give in-app queries [a, b] and
   * subscription queries [s], so productQueries has size 3.
   */
  fun connect(): BillingManager {
      val consumableQueries = ArrayList<QueryProductDetailsParams.Product>()
      val subscriptionQueries = ArrayList<QueryProductDetailsParams.Product>()
      val subIds = subscriptionIds
      // This local copy shadows the consumableIds field for the rest of the method.
      val consumableIds = consumableIds

      consumableIds?.let {
          for (id in it) {
              val product = QueryProductDetailsParams.Product.newBuilder()
                  .setProductId(id)
                  .setProductType(StringDecoder.decode("", ""))
                  .build()
              consumableQueries.add(product)
          }
      }
      nonConsumableIds?.let {
          for (id in it) {
              val product = QueryProductDetailsParams.Product.newBuilder()
                  .setProductId(id)
                  .setProductType(StringDecoder.decode("", ""))
                  .build()
              consumableQueries.add(product)
          }
      }
      subIds?.let {
          for (id in it) {
              val product = QueryProductDetailsParams.Product.newBuilder()
                  .setProductId(id)
                  .setProductType(StringDecoder.decode("", ""))
                  .build()
              subscriptionQueries.add(product)
          }
      }

      productQueries.addAll(consumableQueries)
      productQueries.addAll(subscriptionQueries)

      // Both checks throw IllegalArgumentException. The duplicate check compares the size of the
      // list with the size of its set, so it relies on Product equality.
      if (productQueries.isEmpty()) throw IllegalArgumentException(StringDecoder.decode("", ""))
      if (productQueries.size != productQueries.toSet().size) throw IllegalArgumentException(StringDecoder.decode("", ""))

      logMessage(StringDecoder.decode("", ""))
      // Because of the == false comparison, a null client skips startConnection.
      // BillingSetupListener receives the two lists built here.
      if (billingClient?.isReady == false) {
          billingClient?.startConnection(BillingSetupListener(this, consumableQueries, subscriptionQueries))
      }
      return this
  }

  companion object {
    /**
     * Tag for every logMessage() call; the companion helpers pass their own tags to AppLogger.
     */
    @JvmField val LOG_TAG: String = StringDecoder.decode("", "")

    /**
     * Dispatches each purchase update by response code. OK with a non-null list goes to
     * handlePurchases as COMBINED, and OK with null does nothing. SERVICE_DISCONNECTED is only
     * logged, with no error report and no reconnect. Every other code posts an error notification
     * to the main thread, and unlisted codes are reported as BILLING_ERROR with the raw result.
     */
    private fun onPurchasesUpdated(
        instance: BillingManager,
        billingResult: BillingResult,
        purchases: List<Purchase>?,
    ) {
      val responseCode = billingResult.responseCode
      when (responseCode) {
        BillingClient.BillingResponseCode.NETWORK_ERROR -> {
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                notifyNetworkError(instance)
            }
        }
        BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                notifySupportCheckFailed(instance, billingResult)
            }
        }
        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
            instance.logMessage(StringDecoder.decode("", ""))
        }
        BillingClient.BillingResponseCode.OK -> {
            if (purchases != null) {
              instance.logMessage(StringDecoder.decode("", ""))
              instance.handlePurchases(ProductType.COMBINED, purchases, false)
            }
        }
        BillingClient.BillingResponseCode.USER_CANCELED -> {
            instance.logMessage(StringDecoder.decode("", "") + responseCode)
            val uiHandler = Handler(Looper.getMainLooper())
            uiHandler.post {
                notifyUserCanceled(instance)
            }
        }
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
            instance.logMessage(StringDecoder.decode("", "") + responseCode)
            val uiHandler = Handler(Looper.getMainLooper())
            uiHandler.post {
                notifyServiceUnavailable(instance)
            }
        }
        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
            instance.logMessage(StringDecoder.decode("", "") + responseCode)
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                notifyBillingUnavailable(instance)
            }
        }
        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
            instance.logMessage(StringDecoder.decode("", "") + responseCode)
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                notifyItemUnavailable(instance)
            }
        }
        BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
            instance.logMessage(StringDecoder.decode("", "") + responseCode)
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                notifyDeveloperError(instance)
            }
        }
        BillingClient.BillingResponseCode.ERROR -> {
            instance.logMessage(StringDecoder.decode("", "") + responseCode)
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                notifyError(instance)
            }
        }
        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
            instance.logMessage(StringDecoder.decode("", "") + responseCode)
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                notifyItemAlreadyOwned(instance)
            }
        }
        else -> {
            instance.logMessage(StringDecoder.decode("", "") + BillingResponse(ErrorType.BILLING_ERROR, billingResult))
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                notifyBillingError(instance, billingResult)
            }
        }
      }
    }

    /**
     * The notify helpers share one pattern. Each pairs an ErrorType with a fixed code whose
     * message comes from BillingCode.getMessageByCode, and does nothing when listener is null.
     * This one reports 160000.
     */
    private fun notifyBillingUnavailable(instance: BillingManager) {
      if (instance.listener != null) {
        PurchaseErrorReporter.reportResponse(
            instance,
            BillingResponse(
                ErrorType.BILLING_UNAVAILABLE,
                BillingCode.getMessageByCode(160000),
                160000,
            ),
        )
      }
    }

    /**
     * Reports 100000 when a purchase is attempted before isBillingReady() passes.
     */
    private fun notifyClientNotReady(instance: BillingManager) {
      if (instance.listener != null) {
        PurchaseErrorReporter.reportResponse(
            instance,
            BillingResponse(
                ErrorType.CLIENT_NOT_READY,

                BillingCode.getMessageByCode(100000),
                100000,
            ),
        )
      }
    }

    /**
     * Target of the delayed post in scheduleRetry(). It runs connect() again, so the same id
     * validation applies.
     */
    private fun retryConnect(instance: BillingManager) {
        instance.connect()
    }

    /**
     * A non-OK result or an empty list is logged and ends processing. Otherwise the mapped details
     * are appended to productInfos, fetched listeners are notified, and purchases of that type are
     * queried when any fetched id matches a queried one.
     */
    private fun onProductDetailsResponse(
        instance: BillingManager,
        productType: String,
        productList: ArrayList<QueryProductDetailsParams.Product>,
        result: BillingResult,
        productDetailsList: List<ProductDetails>,
    ) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            instance.logMessage(StringDecoder.decode("", ""))
            return
        }
        if (productDetailsList.isEmpty()) {
            instance.logMessage(StringDecoder.decode("", ""))
            return
        }
        val mappedList = productDetailsList.map(instance::buildProductInfo)
        instance.productInfos.addAll(mappedList)
        instance.logMessage(StringDecoder.decode("", "") + mappedList.size)
        // The type check runs after productInfos has been updated, so an unknown type throws while
        // its results stay stored.
        if (productType != StringDecoder.decode("", "") && productType != StringDecoder.decode("", "")) {
            throw IllegalStateException(StringDecoder.decode("", ""))
        }
        val handler = Handler(Looper.getMainLooper())
        handler.post { notifyProductsFetched(instance, productType, mappedList) }

        val fetchedIds = mappedList.map{it.product}
        // Each queried Product is mapped through zza() before the intersection with the fetched
        // ids.
        val queriedIds = productList.map { it.zza() }

        val intersection = fetchedIds.intersect(queriedIds)

        // With no overlap, no purchase query is made for this type.
        if (intersection.isNotEmpty()) {
            instance.queryPurchases(productType)
        }
    }

    /**
     * Passes subscription purchases to handlePurchases as SUBS with fromQuery set. A non-OK result
     * is only logged.
     */
    private fun onSubsQueryResult(
        instance: BillingManager,
        result: BillingResult,
        purchases: List<Purchase>,
    ) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            instance.handlePurchases(ProductType.SUBS, purchases, true)
        } else {
            instance.logMessage(StringDecoder.decode("", ""))
        }
    }

    /**
     * Passes in-app purchases to handlePurchases as INAPP with fromQuery set. A non-OK result is
     * only logged.
     */
    private fun onInappPurchasesQueried(
        instance: BillingManager,
        result: BillingResult,
        purchases: List<Purchase>,
    ) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            instance.handlePurchases(ProductType.INAPP, purchases, true)
        } else {
            instance.logMessage(StringDecoder.decode("", ""))
        }
    }

    /**
     * Reports 180000 for a DEVELOPER_ERROR purchase update.
     */
    private fun notifyDeveloperError(instance: BillingManager) {
      if (instance.listener != null) {
        PurchaseErrorReporter.reportResponse(
            instance,
            BillingResponse(
                ErrorType.DEVELOPER_ERROR,
                BillingCode.getMessageByCode(180000),
                180000,
            ),
        )
      }
    }

    /**
     * Reports 150000 for SERVICE_UNAVAILABLE.
     */
    private fun notifyServiceUnavailable(instance: BillingManager) {
      if (instance.listener != null) {
        PurchaseErrorReporter.reportResponse(
            instance,
            BillingResponse(
                ErrorType.SERVICE_UNAVAILABLE,

                BillingCode.getMessageByCode(150000),
                150000,
            ),
        )
      }
    }

    /**
     * Reports 200000 for ITEM_ALREADY_OWNED.
     */
    private fun notifyItemAlreadyOwned(instance: BillingManager) {
      if (instance.listener != null) {
        PurchaseErrorReporter.reportResponse(
            instance,
            BillingResponse(
                ErrorType.ITEM_ALREADY_OWNED,
                BillingCode.getMessageByCode(200000),
                200000,
            ),
        )
      }
    }

    /**
     * Reports 140000 when the user cancels the purchase flow.
     */
    private fun notifyUserCanceled(instance: BillingManager) {
      if (instance.listener != null) {
        PurchaseErrorReporter.reportResponse(
            instance,
            BillingResponse(
                ErrorType.USER_CANCELED,
                BillingCode.getMessageByCode(140000),
                140000,
            ),
        )
      }
    }

    /**
     * Reports 190000 for a generic ERROR update.
     */
    private fun notifyError(instance: BillingManager) {
      if (instance.listener != null) {
        PurchaseErrorReporter.reportResponse(
            instance,
            BillingResponse(
                ErrorType.ERROR,
                BillingCode.getMessageByCode(190000),
                190000,
            ),
        )
      }
    }

    /**
     * Sets this type's flagMap entry and adds the products to PurchaseTracker.productInfoList. The
     * SDK listener receives the whole list only once both flagMap entries are true. For example,
     * if the in-app response arrives first, nothing is delivered. The subscription response then
     * sets the second flag and delivers the combined list. An unknown type throws.
     */
    private fun notifyProductsFetched(instance: BillingManager, productType: String, products: List<ProductInfo>) {
        if (instance.listener != null) {
            when (productType) {
                StringDecoder.decode("", "") -> {
                    PurchaseTracker.flagMap[StringDecoder.decode("", "")] = true
                }
                StringDecoder.decode("", "") -> {
                    PurchaseTracker.flagMap[StringDecoder.decode("", "")] = true
                }
                else -> throw IllegalStateException(StringDecoder.decode("", ""))
            }

            val productInfoProvider = PurchaseTracker.productInfoList
            for (product in products) {
                productInfoProvider.add(product)
            }

            val productFlagMap = PurchaseTracker.flagMap
            if (productFlagMap[StringDecoder.decode("", "")] == true && productFlagMap[StringDecoder.decode("", "")] == true) {
                for (productInfo in PurchaseTracker.productInfoList) {
                    AppLogger.logDebug(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") + productInfo.product + StringDecoder.decode("", "") + productInfo.skuProductType,
                    )
                }
                val listener = SdkCore.evlaLinSdkListener
                listener?.onProductsFetched(PurchaseTracker.productInfoList)
            }
        }
    }

    /**
     * Unlisted purchase-update codes are reported with the raw BillingResult instead of a fixed
     * code.
     */
    private fun notifyBillingError(instance: BillingManager, billingResult: BillingResult) {
      if (instance.listener != null) {
        PurchaseErrorReporter.reportResponse(
            instance,
            BillingResponse(ErrorType.BILLING_ERROR, billingResult),
        )
      }
    }

    /**
     * Refreshes PurchaseTracker's lists from a purchase query and forwards every purchase,
     * acknowledged or not, to the SDK listener. Nothing runs unless this instance's listener is
     * set.
     */
    private fun notifyPurchasesFetched(
        instance: BillingManager,
        productType: ProductType,
        purchases: List<PurchaseInfo>,
    ) {
      if (instance.listener != null) {
        when (productType) {
          ProductType.INAPP -> {
                // The list is cleared and then refilled with acknowledged purchases only. Each one
                // also stores a true flag in KeyValueStore under a key built per product.
                PurchaseTracker.purchaseList.clear()
                AppLogger.logDebug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchases.size)
            for (purchase in purchases) {
                AppLogger.logDebug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchase.originalJson)
                if (purchase.isAcknowledged) {
                    val key = MessageFormatter2.buildKey("", "", StringBuilder(), purchase.product)
                    KeyValueStore.putBoolean(key, true)
                    PurchaseTracker.purchaseList.add(purchase)
                }
            }
          }
          ProductType.SUBS -> {
                // Rebuilt the same way for subscriptions, without the KeyValueStore flag.
                PurchaseTracker.skuList.clear()
                AppLogger.logDebug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchases.size)
            for (purchase in purchases) {
                AppLogger.logDebug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchase.originalJson)
                if (purchase.isAcknowledged) {
                    PurchaseTracker.skuList.add(purchase)
                }
            }
          }
          // Live updates only log their count before being forwarded.
          ProductType.COMBINED -> {
            AppLogger.logDebug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + purchases.size)
          }
        }
        val listener = SdkCore.evlaLinSdkListener
        listener?.onPurchasedProductsFetched(productType, purchases)
      }
    }

    /**
     * Reports 110000 when purchaseProduct finds the service disconnected; notifyNotConnected
     * reports the same code from purchase().
     */
    private fun notifyClientDisconnected(instance: BillingManager) {
      if (instance.listener != null) {
        PurchaseErrorReporter.reportResponse(
            instance,
            BillingResponse(
                ErrorType.CLIENT_DISCONNECTED,
                BillingCode.getMessageByCode(110000),
                110000,
            ),
        )
      }
    }

    /**
     * Reports 240000 when purchase()'s support check fails; notifyFeatureNotSupported sends the
     * same code from purchaseProduct.
     */
    private fun notifySubscriptionsUnsupported(instance: BillingManager) {
      if (instance.listener != null) {
        PurchaseErrorReporter.reportResponse(
            instance,
            BillingResponse(
                ErrorType.FEATURE_NOT_SUPPORTED,
                BillingCode.getMessageByCode(240000),
                240000,
            ),
        )
      }
    }

    /**
     * Reports 230000 for NETWORK_ERROR.
     */
    private fun notifyNetworkError(instance: BillingManager) {
      if (instance.listener != null) {
        PurchaseErrorReporter.reportResponse(
            instance,
            BillingResponse(
                ErrorType.NETWORK_ERROR,
                BillingCode.getMessageByCode(230000),
                230000,
            ),
        )
      }
    }

    /**
     * The 120000 message is a format string filled with the missing product id. Locale.ENGLISH
     * keeps the formatting independent of the device locale.
     */
    private fun notifyProductNotExist(instance: BillingManager, productId: String) {
      if (instance.listener != null) {
        val message =
            String.format(
                Locale.ENGLISH,
                BillingCode.getMessageByCode(120000),
                productId,
            )
        PurchaseErrorReporter.reportResponse(
            instance,
            BillingResponse(ErrorType.PRODUCT_NOT_EXIST, message, 120000),
        )
      }
    }

    /**
     * Reports a FEATURE_NOT_SUPPORTED purchase update with its raw BillingResult rather than a
     * fixed code.
     */
    private fun notifySupportCheckFailed(instance: BillingManager, billingResult: BillingResult) {
      if (instance.listener != null) {
        PurchaseErrorReporter.reportResponse(
            instance,
            BillingResponse(ErrorType.FEATURE_NOT_SUPPORTED, billingResult),
        )
      }
    }

    /**
     * Reports 170000 for ITEM_UNAVAILABLE.
     */
    private fun notifyItemUnavailable(instance: BillingManager) {
      if (instance.listener != null) {
        PurchaseErrorReporter.reportResponse(
            instance,
            BillingResponse(
                ErrorType.ITEM_UNAVAILABLE,
                BillingCode.getMessageByCode(170000),
                170000,
            ),
        )
      }
    }

    private fun notifyFeatureNotSupported(instance: BillingManager) {
      if (instance.listener != null) {
        PurchaseErrorReporter.reportResponse(
            instance,
            BillingResponse(
                ErrorType.FEATURE_NOT_SUPPORTED,
                BillingCode.getMessageByCode(240000),
                240000,
            ),
        )
      }
    }

    private fun notifyNotConnected(instance: BillingManager) {
      if (instance.listener != null) {
        PurchaseErrorReporter.reportResponse(
            instance,
            BillingResponse(
                ErrorType.CLIENT_DISCONNECTED,
                BillingCode.getMessageByCode(110000),
                110000,
            ),
        )
      }
    }

    /**
     * Logs each live purchase, then calls SdkCore.scheduleAttributionTimeout() once per update,
     * even when the list is empty.
     */
    private fun notifyPurchaseInfos(instance: BillingManager, infos: List<PurchaseInfo>) {
        if (instance.listener != null) {
            AppLogger.logDebug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + infos.size)
            for (info in infos) {
                AppLogger.logDebug(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") + info.product +
                        StringDecoder.decode("", "") + info.quantity +
                        StringDecoder.decode("", "") + info.originalJson
                )
            }
            SdkCore.scheduleAttributionTimeout()
        }
    }
  }
}
