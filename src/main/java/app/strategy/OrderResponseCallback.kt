/*
 * Handles the response to an order-creation request, retrying a network error once with the same
 * request before reporting it. A non-successful HTTP status, or a parsed CreateOrderResponse whose
 * code is not 200, goes to a reporter along with the label. On code 200 it stores w_order_id under
 * a key ending in the label and hands the id to CallbackNotifier. Parsing runs on OkHttp's
 * callback thread, but every report and notification is launched on the main dispatcher.
 */
package app.strategy

import decoder.StringDecoder2
import ad.show.MessageFormatter2
import app.util.AppLogger
import app.util.KeyValueStore
import com.google.gson.Gson
import com.evlaLin.mediation.sdk.bean.CreateOrderResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class OrderResponseCallback(
    private val request: Request,
    private val label: String
) : Callback {
    /**
     * Because the same instance is re-enqueued, this count survives across attempts, so a request
     * is sent at most twice.
     */
    private var retryCount = 0

    override fun onFailure(call: Call, e: IOException) {
        // Retry once before reporting the failure
        if (retryCount < 1) {
            retryCount++
            httpClient.newCall(request).enqueue(this@OrderResponseCallback)
            AppLogger.log(AppLogger.TAG, StringDecoder2.decode("", ""))
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                IoErrorReporter(label,e)
            }
        }
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            CoroutineScope(Dispatchers.Main).launch {
                HttpFailureReporter(label,null,response)
            }
            return
        }
        val info = response.body?.string()
        AppLogger.log(AppLogger.TAG, MessageFormatter2.format("", "", StringBuilder(), info))
        val data = Gson().fromJson(info, CreateOrderResponse::class.java)
        if (data.code == 200) {
            val wOrderId = data.data.w_order_id
            // Appending the label to the key keeps a separate stored order id for each label, and
            // a later order with the same label overwrites it.
            KeyValueStore.putString(StringDecoder2.decode("", "") + label, wOrderId)
            CoroutineScope(Dispatchers.Main).launch {
                CallbackNotifier(wOrderId)
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                CreateOrderErrorReporter(label,data)
            }
        }
    }
}
