/*
 * Logs purchase results and passes them on to handlers that run on the main thread. Most of the
 * suspend methods build an error-log line from the response code and a token or message, log it on
 * the caller's dispatcher, then switch to Dispatchers.Main to invoke a handler. logPurchaseAction
 * instead turns the pending orders into UnAckOrderBean objects for the SDK listener. The object
 * also holds shared state: a nullable purchase callback, a media type and one OkHttpClient.
 */
package app.strategy

import ad.show.ContextKeyResolver
import ad.show.LogFormatter
import ad.show.MessageFormatter2
import ad.show.SdkCore
import app.text.StringDecoder
import app.util.Logs
import app.util.ThinkingTracker
import billing.PurchaseTracker
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object PurchaseHelper {

    init {
        // Decoded at class load; the results are not kept
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
    }

    @JvmField
    var purchaseCallback: ((String, Int, String, String) -> Unit)? = null

    @JvmField
    val mediaType: MediaType = StringDecoder.decode("", "").toMediaType()

    /**
     * Built once and shared by every user of this object; each of the four timeouts is 30 seconds.
     */
    @JvmField
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .callTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    suspend fun logPurchaseMessage(message: String, responseCode: Int, purchaseToken: String) {
        val logMsg = MessageFormatter2.format(
            "",
            "",
            LogFormatter.format("", "", StringBuilder(), responseCode),
            purchaseToken
        )
        Logs.logError(Logs.TAG, logMsg)
        // The method suspends until the main-thread call returns.
        withContext(Dispatchers.Main) {
            AdTypeCheck(message, responseCode, purchaseToken)
        }
    }

    suspend fun logPurchaseWithCallback(
        responseCode: Int,
        callback: (String, Int, String, String) -> Unit,
        status: Int,
        message: String
    ) {
        val logMsg = MessageFormatter2.format(
            "",
            "",
            LogFormatter.format("", "", StringBuilder(), responseCode),
            message
        )
        Logs.logError(Logs.TAG, logMsg)
        // The raw message is logged again after the formatted line.
        Logs.logError(Logs.TAG, message)
        withContext(Dispatchers.Main) {
            ActionInvoker(responseCode, message, callback, status)
        }
    }

    suspend fun logPurchaseAction(responseCode: Int, purchaseToken: String) {
        withContext(Dispatchers.Main) {
            // toList makes a snapshot of the values, and each order's product is logged as it is
            // converted; if the listener is null, the list is built but not used.
            val unAckList = PurchaseTracker.pendingOrders.values.toList().map {
                Logs.logDebug(Logs.TAG, StringDecoder.decode("", "") + it.product)
                UnAckOrderBean(it.purchaseToken, it.product, it.quantity)
            }
            SdkCore.listener?.onUnAckPurchaseListFetched(unAckList)
            val purchaseResult = StringDecoder.decode("", "")
            ContextKeyResolver.resolveContextKey("", "", purchaseResult, "", "")
            val logMsg = StringDecoder.decode("", "") + responseCode +
                    StringDecoder.decode("", "") + purchaseToken
            Logs.logError(Logs.TAG, logMsg)
        }
    }

    suspend fun fetchAndReportPurchase(
        responseCode: Int,
        purchaseToken: String,
        status: Int,
        message: String
    ) {
        val logMsg = MessageFormatter2.format(
            "",
            "",
            LogFormatter.format("", "", StringBuilder(), responseCode),
            purchaseToken
        )
        Logs.logError(Logs.TAG, logMsg)
        withContext(Dispatchers.Main) {
            PurchaseAckCallback(responseCode, purchaseToken)
        }
        // Runs only after the main-thread block has finished, back on the caller's dispatcher.
        ThinkingTracker.trackIndexed(status, message, purchaseToken, false)
    }
}
