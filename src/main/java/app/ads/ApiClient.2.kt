package app.ads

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
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * API Client Module - Handles HTTP API calls
 *
 * This module builds the server requests and handles the server responses for:
 * - Creating purchase orders
 * - Fetching unacknowledged orders
 * - Validating purchase data with server
 */
object ApiClient {

    // API endpoints
    private val baseUrl = StringDecoder.decode("", "")
    private val endpoint_create_order = StringDecoder.decode("", "")
    private val endpoint_fetch_un_ack_list = StringDecoder.decode("", "")
    private val endpoint_data_check = StringDecoder.decode("", "")
    private val endpoint_notify_ack = StringDecoder.decode("", "")

    // HTTP media type of the request bodies
    private val jsonMediaType = StringDecoder.decode("", "").toMediaType()

    // OkHttpClient instance with reasonable timeout configuration
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .callTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * Creates HTTP POST request with encrypted data
     */
    private fun createRequest(endpoint: String, data: String): Request {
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
    private suspend fun handleCreateOrderResponse(
        response: CreateOrderResponse,
        purchaseToken: String,
        listener: ResultListener
    ) {
        if (response.code == 200) {
            val orderId = response.data.w_order_id
            MmkvStorage.putString(
                StringDecoder.decode("", "") + purchaseToken,
                orderId
            )
            listener.onResult(0, orderId, "", true)
        } else {
            val errorMessage = String.format(Locale.ENGLISH, BillingCode.getMessageByCode(220007), response.code)
            notifyPurchaseError(purchaseToken, listener, 220007, errorMessage)
        }
    }

    /**
     * Handles response from unacknowledged orders API
     */
    private suspend fun handleUnAckOrderResponse(
        response: UnAckOrderResponse,
        requestCode: Int
    ) {
        if (response.code == 200) {
            val data = response.data ?: emptyList()

            for (bean in data) {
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

            SdkCore.listener?.onUnAckPurchaseListFetched(
                serverList.plus(localList).toMutableList()
            )
        } else {
            postToMainThread(requestCode, StringDecoder.decode("", "") + response.message)
        }
    }

    /**
     * Handles response from data check API
     */
    private suspend fun handleDataCheckResponse(
        response: DataCheckResponse,
        requestCode: Int,
        validationCallback: ValidationCheck
    ) {
        when (response.code) {
            200 -> {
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
    private suspend fun notifyPurchaseFailure(
        requestCode: Int,
        validationCallback: ValidationCheck,
         errorCode: Int,
        errorMessage: String,
    ) {
        val logMessage = StringWithSuffix.append("", "", IntAppender.append("", "", StringBuilder(), requestCode), errorMessage)

        AppLogger.logErrorWithTag(AppLogger.tag, logMessage)
        AppLogger.logErrorWithTag(AppLogger.tag, errorMessage)

        withContext(Dispatchers.Main) {
            validationCallback.check(false, errorCode, errorMessage, false)
        }
    }

    /**
     * Executes code on main thread
     */
    private suspend fun postToMainThread(
        requestCode: Int,
        message: String
    ) {
        withContext(Dispatchers.Main) {
           SdkCore.listener?.onUnAckPurchaseFailed(requestCode, message)
        }
    }


    /**
     * Logs an acknowledge failure, reports it on the main thread and tracks it
     */
    suspend fun handleRetryFailure(requestCode: Int,
                               errorMessage: String, errorCode: Int,thinkingEvent: String) {
        val logMessage = StringWithSuffix.append("", "", IntAppender.append("", "", StringBuilder(), requestCode), errorMessage)
        AppLogger.logErrorWithTag(AppLogger.tag, logMessage)

        withContext(Dispatchers.Main) {
            SdkCore.listener?.onPurchaseAckFailed(requestCode, errorMessage)
        }
        ThinkingTracker.trackIndexed(errorCode, thinkingEvent, errorMessage, false)
    }

    /**
     * Notifies listener of purchase error by executing code on main thread with detailed logging
     */
    private suspend fun notifyPurchaseError(
        purchaseToken: String,
        listener: ResultListener,
        errorCode: Int,
        errorMessage: String
    ) {
        val logMessage = StringWithSuffix.append("", "", IntAppender.append("", "", StringBuilder(), errorCode), errorMessage)
        AppLogger.logErrorWithTag(AppLogger.tag, logMessage)
        withContext(Dispatchers.Main) {
            listener.onResult(errorCode, purchaseToken, errorMessage, false)
        }
    }
}
