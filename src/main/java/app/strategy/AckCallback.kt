/*
 * Handles the asynchronous OkHttp result of a purchase acknowledgement request for one order. A
 * network failure re-enqueues the same request once on the shared client, reusing this callback so
 * the retry counter carries over, and a second failure reports code 500003. A non-2xx response
 * reports 500006. A 2xx body is parsed as AckResponse: code 200 notifies the SDK listener and
 * tracks the order, while any other code reports 500007.
 */
package app.strategy

import ad.show.SdkHolder
import ad.show.TextBuilder
import app.util.AppLogger
import app.util.ThinkingTracker
import com.google.gson.Gson
import com.evlaLin.mediation.sdk.bean.AckResponse
import com.evlaLin.mediation.sdk.bean.BillingCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Keeps the request so a retry can resend it unchanged, and the order id that every report and
 * tracking call carries.
 */
internal class AckCallback(
    private val request: Request,
    private val orderId: String
) : Callback {

    /**
     * Zero on the first failure allows one retry; after that it is 1, so the next failure is
     * reported instead.
     */
    private var retryCount = 0

    override fun onFailure(call: Call, e: IOException) {
        // Retry the acknowledgement once before reporting the failure.
        if (retryCount < 1) {
            retryCount++
            PurchaseReporter.httpClient.newCall(request).enqueue(this)
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                PurchaseReporter.fetchAndReportPurchase(
                    -1,
                    BillingCode.getMessageByCode(500003),
                    500003,
                    orderId
                )
            }
        }
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            // OkHttp runs callbacks on a background thread, so reports and listener calls are
            // launched on the main dispatcher.
            CoroutineScope(Dispatchers.Main).launch {
                PurchaseReporter.fetchAndReportPurchase(
                    response.code,
                    BillingCode.getMessageByCode(500006),
                    500006,
                    orderId
                )
            }
            return
        }

        // An OkHttp body can be read only once, so it is kept as a string for both logging and
        // parsing.
        val responseBody = response.body?.string()
        AppLogger.logDebug(
            AppLogger.TAG,
            TextBuilder.appendDecoded("", "", StringBuilder(), responseBody)
        )

        val ackResponse = Gson().fromJson(responseBody, AckResponse::class.java)

        // Success is decided by the code inside the JSON body, not by the HTTP status; a 2xx
        // response with another body code is reported with its HTTP status.
        if (ackResponse.code == 200) {
            CoroutineScope(Dispatchers.Main).launch {
                SdkHolder.listener?.onAckPurchaseCallBack(true, null)
            }
            ThinkingTracker.trackThinking(0, orderId, "", true)
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                PurchaseReporter.fetchAndReportPurchase(
                    response.code,
                    BillingCode.getMessageByCode(500007),
                    500007,
                    orderId
                )
            }
        }
    }
}
