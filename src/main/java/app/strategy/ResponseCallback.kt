/*
 * Handles the response to a data-check request, retrying a network error once with the same
 * request and then reporting it through ReportIoException. A non-successful HTTP status goes to
 * ReportHttpErrorLambda. Otherwise the body is parsed into a DataCheckResponse, and its code picks
 * the handler: 200 goes to ReportDataCheck, while 0, 3001, 3002 and 3003 each have a dedicated
 * reporter. Any other code goes to ResponseCheckReporter. Every handler receives the four-argument
 * function and runs in a coroutine on the main dispatcher, so the function is invoked off OkHttp's
 * thread.
 */
package app.strategy

import ad.show.MessageFormatter2
import app.util.AppLogger
import com.google.gson.Gson
import com.evlaLin.mediation.sdk.bean.DataCheckResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class ResponseCallback(
    private val request: Request,
    private val function: Function4<Int, String, List<GoogleTradeDetailBean>, String, Unit?>
) : Callback {
    /**
     * Shared by every attempt because this same instance is re-enqueued, which limits a request to
     * two sends in total.
     */
    private var retryCount = 0

    override fun onFailure(call: Call, e: IOException) {
        // Retry once before reporting the failure
        if (retryCount < 1) {
            // The counter is raised before re-enqueuing, so a failure of the retried call takes
            // the else branch.
            retryCount++
            httpClient.newCall(request).enqueue(this@ResponseCallback)
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                ReportIoException(function, e)
            }
        }
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            CoroutineScope(Dispatchers.Main).launch {
                ReportHttpErrorLambda(response, function)
            }
            return
        }
        val info = response.body?.string()
        AppLogger.log(AppLogger.TAG, MessageFormatter2.format("", "", StringBuilder(), info))
        val data = Gson().fromJson(info, DataCheckResponse::class.java)
        // Only code 200 passes the parsed data to a success path; the error reporters for 0 and
        // 3001 to 3003 get the raw response instead.
        when (data.code) {
            200 -> {
                CoroutineScope(Dispatchers.Main).launch {
                    ReportDataCheck(function, data)
                }
            }
            0 -> {
                CoroutineScope(Dispatchers.Main).launch {
                    // Code 0 is treated as an error here, unlike the IP lookup, where 0 means
                    // success.
                    BillingErrorReporter130006(response, function)
                }
                return
            }
            3001 -> {
                CoroutineScope(Dispatchers.Main).launch {
                    HttpErrorCallbackReporter(response, function).report()
                }
                return
            }
            3002 -> {
                CoroutineScope(Dispatchers.Main).launch {
                    BillingErrorReporter130008(response, function)
                }
                return
            }
            3003 -> {
                CoroutineScope(Dispatchers.Main).launch {
                    BillingErrorReporter130009(response, function)
                }
                return
            }
            else -> {
                CoroutineScope(Dispatchers.Main).launch {
                    // An unlisted code passes both the response and the parsed data, so the report
                    // can include the body's own content.
                    ResponseCheckReporter(response, function, data).report()
                }
                return
            }
        }
    }
}
