/*
 * Talks to the purchase backend over HTTP and turns its replies into callbacks. createRequest
 * encrypts a JSON body with Crypto and posts it to baseUrl plus an endpoint on the shared OkHttp
 * client. parseResult decodes a reply body into an ApiResult, and the handle* methods act on a
 * decoded response: they store order ids in MmkvStorage, merge server and local unacknowledged
 * purchases, or map server codes to BillingCode errors. The notify and post helpers log failures
 * and switch to Dispatchers.Main before calling listeners, while getServerTime gives a clock
 * anchored by baseWallTime and baseElapsedTime once timeSynced is set.
 */
package app.ads

import android.os.SystemClock
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.evlaLin.mediation.sdk.bean.ApiResult
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import ad.callbacks.IntAppender
import ad.show.SdkCore
import ad.callbacks.StringWithSuffix
import app.device.AppLogger
import app.device.MmkvStorage
import app.util.ThinkingTracker
import app.purchase.Crypto
import app.purchase.PurchaseTracker
import app.purchase.ResultListener
import app.purchase.ValidationCheck
import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.bean.CreateOrderResponse
import com.evlaLin.mediation.sdk.bean.DataCheckResponse
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean
import com.evlaLin.mediation.sdk.bean.UnAckOrderResponse
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * OkHttp + Moshi
 */
object ApiClient {
    /**
     * A single Moshi instance; KotlinJsonAdapterFactory lets it build adapters for Kotlin classes
     * by reflection, which parseResult relies on for the response beans.
     */
    val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Shared client with 30-second connect, read and write timeouts; every call passes through
     * LoggingInterceptor, and OkHttp retries connection failures.
     */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(LoggingInterceptor())
        .retryOnConnectionFailure(true)
        .build()

    /**
     * 当前时间（毫秒）
     *
     * - timeSynced 为 true 时，使用 baseWallTime + 单调时钟偏移量 计算
     * - 否则使用系统时间
     */
    @Volatile var timeSynced: Boolean = false
    /**
     * Wall-clock anchor that pairs with baseElapsedTime; the two must be written together, because
     * getServerTime adds the elapsed delta to this value.
     */
    @Volatile var baseWallTime: Long = System.currentTimeMillis()
    /**
     * Monotonic anchor from elapsedRealtime, which keeps counting through deep sleep and does not
     * change when the user changes the system clock.
     */
    @Volatile var baseElapsedTime: Long = SystemClock.elapsedRealtime()

    fun getServerTime(): Long {
        return if (timeSynced) {
            AppLogger.logDebugWithTag(AppLogger.tag, sd("", ""))
            // Example: if baseWallTime is 1,000,000 and 5,000 ms of elapsedRealtime have passed
            // since baseElapsedTime, the result is 1,005,000, whatever the device clock now says.
            val elapsed = SystemClock.elapsedRealtime() - baseElapsedTime
            baseWallTime + elapsed
        } else {
            AppLogger.logDebugWithTag(AppLogger.tag, sd("", ""))
            System.currentTimeMillis()
        }
    }

    /**
     * 解析 JSON 响应体
     */
    fun <T> parseResult(json: String, clazz: Class<T>): ApiResult<T> {
        // The raw Class is used, so the target must be a concrete non-generic type for the adapter
        // to map its fields.
        val adapter: JsonAdapter<T> = moshi.adapter(clazz)
        return try {
            val result = adapter.fromJson(json)
            // fromJson returns null for a JSON null literal, and that is reported as a Failure
            // wrapping an IOException rather than as a Success.
            if (result != null) {
                ApiResult.Success(result)
            } else {
                ApiResult.Failure(IOException(sd("", "")))
            }
        } catch (e: Exception) {
            // Malformed JSON, a missing required field or any other exception becomes a Failure
            // instead of propagating to the caller.
            ApiResult.Failure(e)
        }
    }


    // API endpoints
    private val baseUrl = StringDecoder.decode("", "")
    private val endpoint_create_order = StringDecoder.decode("", "")
    private val endpoint_fetch_un_ack_list = StringDecoder.decode("", "")
    private val endpoint_data_check = StringDecoder.decode("", "")
    private val endpoint_notify_ack = StringDecoder.decode("", "")

    // HTTP media type of the request bodies
    private val jsonMediaType by lazy { StringDecoder.decode("", "").toMediaType() }


    /**
     * Creates HTTP POST request with encrypted data
     */
    internal fun createRequest(endpoint: String, data: String): Request {
        // The plaintext JSON is encrypted before sending, so the body on the wire is whatever
        // Crypto.encrypt returns, labelled with jsonMediaType.
        val encryptedData = Crypto.encrypt(data)
        val requestBody = encryptedData.toRequestBody(jsonMediaType)
        return Request.Builder()
            .url(baseUrl + endpoint)
            .post(requestBody)
            .build()
    }

    /**
     * Handles response from order creation API
     */
    internal suspend fun handleCreateOrderResponse(
        response: CreateOrderResponse,
        purchaseToken: String,
        listener: ResultListener
    ) {
        // Only code 200 counts as success; any other code is reported as error 220007, with the
        // server code formatted into the message.
        if (response.code == 200) {
            val orderId = response.data.w_order_id
            // Saves the order id under a fixed prefix plus the purchase token, so a later lookup
            // by the same token can find it.
            MmkvStorage.putString(
                StringDecoder.decode("", "") + purchaseToken,
                orderId
            )
            // Success is reported with code 0 and the order id on the caller's dispatcher, unlike
            // the failure path, which switches to Main.
            listener.onResult(0, orderId, "", true)
        } else {
            // BillingCode's message for 220007 serves as a format string; Locale.ENGLISH keeps the
            // digits of response.code in ASCII.
            val errorMessage = String.format(Locale.ENGLISH, BillingCode.getMessageByCode(220007), response.code)
            notifyPurchaseError(purchaseToken, listener, 220007, errorMessage)
        }
    }

    /**
     * Handles response from unacknowledged orders API
     */
    internal suspend fun handleUnAckOrderResponse(
        response: UnAckOrderResponse,
        requestCode: Int
    ) {
        if (response.code == 200) {
            // A null data list is treated as empty, so nothing is removed and only local purchases
            // are reported.
            val data = response.data ?: emptyList()

            for (bean in data) {
                // Tokens the server already returned are dropped from the shared PurchaseTracker
                // map so they are not listed twice.
                PurchaseTracker.purchasesByToken.remove(bean.purchase_token)
            }

            val localList = PurchaseTracker.purchasesByToken.values.toList().map { purchase ->
                AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", "") + purchase.product)
                UnAckOrderBean(
                    purchase.purchaseToken,
                    purchase.product,
                    purchase.quantity
                )
            }
            val serverList = data.map { bean ->
                UnAckOrderBean(
                    bean.purchase_token,
                    bean.w_product_name,
                    bean.quantity
                )
            }

            // Server entries come first, then the remaining local ones. Example: the server
            // returns A and B, and the local map holds A and C; A is removed locally, so the
            // listener receives A, B, C. Nothing is sent if SdkCore.listener is null.
            SdkCore.listener?.onUnAckPurchaseListFetched(
                serverList.plus(localList).toMutableList()
            )
        } else {
            // Any code other than 200 passes the prefixed server message and the request code to
            // postToMainThread.
            postToMainThread(requestCode, StringDecoder.decode("", "") + response.message)
        }
    }

    /**
     * Handles response from data check API
     */
    internal suspend fun handleDataCheckResponse(
        response: DataCheckResponse,
        requestCode: Int,
        validationCallback: ValidationCheck
    ) {
        // Server codes 0, 3001, 3002 and 3003 map to billing codes 130006 through 130009; any
        // other non-200 code becomes 130010, with the server code formatted into its message.
        when (response.code) {
            200 -> {
                // The last check argument is true only when purchase_type equals 0; a 200 reply
                // without data still passes, but with false there.
                if (response.data != null){

                    validationCallback.check(true,-1, StringDecoder.decode("", ""),
                        response.data!!.purchase_type == 0)
                }else {
                    validationCallback.check(true,-1, StringDecoder.decode("", ""),
                        false)
                }

            }
            0 -> {
                notifyPurchaseFailure(requestCode, validationCallback,  130006, BillingCode.getMessageByCode(
                        130006))
            }
            3001 -> {
                notifyPurchaseFailure(requestCode, validationCallback, 130007, BillingCode.getMessageByCode(
                    130007))
            }
            3002 -> {
                notifyPurchaseFailure(requestCode, validationCallback, 130008, BillingCode.getMessageByCode(
                    130008))
            }
            3003 -> {
                notifyPurchaseFailure(requestCode, validationCallback, 130009, BillingCode.getMessageByCode(
                    130009))
            }
            else -> {
                notifyPurchaseFailure(requestCode, validationCallback, 130010, String.format(Locale.ENGLISH, BillingCode.getMessageByCode(130010), response.code))
            }
        }
    }

    /**
     * Notifies the validation callback of a purchase failure with detailed context
     */
    internal suspend fun notifyPurchaseFailure(
        requestCode: Int,
        validationCallback: ValidationCheck,
         errorCode: Int,
        errorMessage: String,
    ) {
        // Builds a log line from the request code and the message through IntAppender and
        // StringWithSuffix; the bare message is then logged again on its own.
        val logMessage = StringWithSuffix.append("", "", IntAppender.append("", "", StringBuilder(), requestCode), errorMessage)

        AppLogger.logErrorWithTag(AppLogger.tag, logMessage)
        AppLogger.logErrorWithTag(AppLogger.tag, errorMessage)

        // The callback runs on the main thread, and the caller suspends until it returns.
        withContext(Dispatchers.Main) {
            validationCallback.check(false, errorCode, errorMessage, false)
        }
    }

    /**
     * Executes code on main thread
     */
    internal suspend fun postToMainThread(
        requestCode: Int,
        message: String
    ) {
        withContext(Dispatchers.Main) {
           // Runs fetchUnAckPurchases on Main with the request code and the message.
           fetchUnAckPurchases(requestCode, message)
        }
    }


    /**
     * Logs an acknowledge failure, reports it on the main thread and tracks it
     */
    suspend fun handleRetryFailure(requestCode: Int,
                               errorMessage: String, errorCode: Int,thinkingEvent: String) {
        // Logs the failure, reports false to SdkCore.listener on Main, then records the error
        // through ThinkingTracker.
        val logMessage = StringWithSuffix.append("", "", IntAppender.append("", "", StringBuilder(), requestCode), errorMessage)
        AppLogger.logErrorWithTag(AppLogger.tag, logMessage)

        withContext(Dispatchers.Main) {
            SdkCore.listener?.onAckPurchaseCallBack(false, errorMessage)
        }
        // Tracking starts only after the main-thread callback has finished, because withContext
        // suspends until its block completes.
        ThinkingTracker.trackIndexed(errorCode, thinkingEvent, errorMessage, false)
    }

    /**
     * Notifies listener of purchase error by executing code on main thread with detailed logging
     */
    internal suspend fun notifyPurchaseError(
        purchaseToken: String,
        listener: ResultListener,
        errorCode: Int,
        errorMessage: String
    ) {
        // Unlike notifyPurchaseFailure, this log line is prefixed with the error code rather than
        // a request code.
        val logMessage = StringWithSuffix.append("", "", IntAppender.append("", "", StringBuilder(), errorCode), errorMessage)
        AppLogger.logErrorWithTag(AppLogger.tag, logMessage)
        withContext(Dispatchers.Main) {
            // On failure the listener gets the purchase token in the slot where the success path
            // passes the order id, with false marking failure.
            listener.onResult(errorCode, purchaseToken, errorMessage, false)
        }
    }
}
