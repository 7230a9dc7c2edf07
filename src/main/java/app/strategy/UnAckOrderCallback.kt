/*
 * Processes the reply to an unacknowledged-order request. Network failures retry once with the
 * same request and are then logged, while non-2xx replies are logged by status code. A code-200
 * body drops the returned tokens from PurchaseTracker.pendingOrders and passes the returned orders
 * plus those still pending to UnAckPurchaseDispatcher; anything else goes to
 * UnAckOrderErrorLambda. Follow-up work is launched on Dispatchers.Main.
 */
package app.strategy

import ad.show.MessageFormatter2
import app.util.AppLogger
import billing.PurchaseTracker
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean
import com.evlaLin.mediation.sdk.bean.UnAckOrderResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

internal class UnAckOrderCallback(private val request: Request) : Callback {
    private var retryCount = 0

    override fun onFailure(call: Call, e: IOException) {
        // retryCount lives on this callback, which re-enqueues itself, so the second failure stops
        // retrying.
        if (retryCount < 1) {
            retryCount++
            PurchaseHelper.httpClient.newCall(request).enqueue(this)
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                IoErrorLogger(e).run()
            }
        }
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            CoroutineScope(Dispatchers.Main).launch {
                FailedResponseLogger(response).run()
            }
            return
        }

        // The body can be read only once; with no body this is null, which Gson turns into a null
        // bean.
        val responseBody = response.body?.string()

        AppLogger.logDebug(
            AppLogger.TAG, MessageFormatter2.format(
                "", "", StringBuilder(), responseBody
            )
        )

        val bean = try {
            Gson().fromJson(responseBody, UnAckOrderResponse::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }

        if (bean != null && bean.code == 200) {
            val data = bean.data ?: emptyList()
            for (item in data) {
                // Orders the server returned are removed from the local map by token before the
                // remaining ones are collected.
                PurchaseTracker.pendingOrders.remove(item.purchase_token)
            }

            val debug = PurchaseTracker.debug
            val remainingOrders = PurchaseTracker.pendingOrders.values.toList().map {

                AppLogger.logDebug(
                    AppLogger.TAG,
                    StringDecoder.decode("", "") + it.product
                )

                UnAckOrderBean(it.purchaseToken, it.product, it.quantity)
            }


            // Example: the server returns A and the map held A and B, so after removal the list is
            // A from the server followed by B.
            val remaining = data.map {
                UnAckOrderBean(
                    purchase_token = it.purchase_token, w_product_name = it.w_product_name,
                    quantity = it.quantity
                )
            } + remainingOrders
             CoroutineScope(Dispatchers.Main).launch {
                UnAckPurchaseDispatcher(remaining.toMutableList()).run()
            }

        } else {
            CoroutineScope(Dispatchers.Main).launch {
                UnAckOrderErrorLambda(response, bean).run()
            }
        }
    }
}
